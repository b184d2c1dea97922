package com.mimevan.framework.coreapi;

import com.mimevan.framework.model.ApiCodeEnum;
import com.mimevan.framework.model.ApiOutput;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

/**
 * Static factories that wrap an ApiOutput in a ResponseEntity. The status is HTTP 200 unless the
 * last overload is given another status.
 */
public class ResponseEntityHelper {

	public static ResponseEntity<ApiOutput> getResponseEntity(ApiOutput apiOutput){
		return new ResponseEntity<ApiOutput>(apiOutput, HttpStatus.OK);
	}
	
	/**
	 * Overload choice follows the static type: an ApiOutput passed as Object lands in data of a
	 * new success output, not as the body itself.
	 */
	public static ResponseEntity<ApiOutput> getResponseEntity(Object data){
		ApiOutput api = getApiOutput();
		api.setData(data);
		return new ResponseEntity<ApiOutput>(api, HttpStatus.OK);
	}
	
	public static ResponseEntity<ApiOutput> getResponseEntity(){
		return new ResponseEntity<ApiOutput>(getApiOutput(), HttpStatus.OK);
	}

	public static ResponseEntity<ApiOutput> getResponseEntity(ApiOutput apiOutput,
			MultiValueMap<String, String> headers) {
		return new ResponseEntity<ApiOutput>(apiOutput, headers, HttpStatus.OK);
	}
	
	public static ResponseEntity<ApiOutput> getResponseEntity(Object data, MultiValueMap<String, String> headers){
		ApiOutput api = getApiOutput();
		api.setData(data);
		return new ResponseEntity<ApiOutput>(api, headers, HttpStatus.OK);
	}

	public static ResponseEntity<ApiOutput> getResponseEntity(ApiOutput apiOutput,
			MultiValueMap<String, String> headers, HttpStatus statusCode) {
		return new ResponseEntity<ApiOutput>(apiOutput, headers, statusCode);
	}

	/**
	 * Builds a new SUCCESS output on every call, so setting data on one response never affects
	 * another.
	 */
	public static ApiOutput getApiOutput(){
		return new ApiOutput(ApiCodeEnum.SUCCESS, "操作成功");
	}
}
