/*
 * BaseBizApi.update calls update with the request's JSON object on the entity it has just loaded.
 */
package com.mimevan.framework.middletier.base;

import com.google.gson.JsonObject;

//添加接口，用于基类只需要使用 JsonObject的方式更新模型，而不需要特殊处理每个子类型
public interface IModel {
    void update(JsonObject data);
}
