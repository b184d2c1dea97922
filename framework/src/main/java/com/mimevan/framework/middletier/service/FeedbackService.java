/*
 * Stores user feedback and pages through it, either across all users or for one user, newest first
 * by createtime. sendFeedBack stamps the record and builds a plain-text mail with the client
 * version and message counts. It queues the sending on a thread pool and saves the record without
 * waiting for the mail. The recipient comes from ConfigService code MAIL and the sender from the
 * spring.mail.username property. Unlike the other services here, this class is not annotated
 * @Transactional.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.FeedbackDao;
import com.mimevan.framework.middletier.model.Feedback;
import com.mimevan.framework.model.SearchCondition;

import java.util.Date;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class FeedbackService implements IService<Feedback, Feedback> {

    private static Logger log = LoggerFactory.getLogger(FeedbackService.class);

    @Autowired
    FeedbackDao dao;
    @Autowired
    ConfigService configService;

    /**
     * The sender address comes from spring.mail.username; the default in the placeholder keeps
     * startup from failing when the property is absent.
     */
    @Value("${spring.mail.username:}")
    private String username;

    @Autowired
    ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private JavaMailSender javaMailSender;

    @Override
    public Page<Feedback> search(final SearchCondition sc) {

        Pageable pageable = new PageRequest(sc.getIndex(), sc.getSize(), Sort.Direction.DESC, "createtime");
        Specification<Feedback> spec = new Specification<Feedback>() {
            @Override
            public Predicate toPredicate(Root<Feedback> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                // No base predicate is given, so all filtering comes from the SearchCondition.
                return sc.getPredicate(root, builder, null);
            }
        };
        return dao.findAll(spec, pageable);
    }

    public Page<Feedback> search(final SearchCondition sc, final long userid) {

        Pageable pageable = new PageRequest(sc.getIndex(), sc.getSize(), Sort.Direction.DESC, "createtime");
        Specification<Feedback> spec = new Specification<Feedback>() {
            @Override
            public Predicate toPredicate(Root<Feedback> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                // Every page is restricted to this user's feedback before the SearchCondition adds
                // its criteria.
                Predicate bp = builder.equal(root.get("userId"), userid);
                return sc.getPredicate(root, builder, bp);
            }
        };
        return dao.findAll(spec, pageable);
    }

    public Feedback sendFeedBack(Feedback obj,String version,int buyCount,int sendCount,int leftCount) {

        obj.setCreatetime(new Date());

        // The recipient is read on the calling thread, before the mail task is queued.
        String person = configService.getNamesByCode("MAIL");

        //异步发送
        threadPoolTaskExecutor.execute(() -> {
            try {
                SimpleMailMessage message = new SimpleMailMessage();
                message.setFrom(username);

                message.setTo(person);
                message.setSubject("闪信问题反馈");


                // The body concatenates user id, contact, content, version and the three counts; a
                // null field shows up as the text null.
                message.setText("闪信2.0版本反馈:\n" +
                        "用户id：" + obj.getUserId() + " \n用户联系方式:" + obj.getContact() +
                        "\n反馈内容：" + obj.getContent()
                +"\n当前使用版本:"+version+ "\n购买总条数:"+buyCount+"条\n发送条数:"+sendCount+"\n当前剩余条数:"+leftCount);
                log.info("反馈邮件:{}", "邮件发送开始");
                javaMailSender.send(message);
            } catch (Exception e) {
                // Any exception during building or sending is caught and logged at warn level, so
                // it never reaches the caller or the saved record.
                log.warn("发送邮件消息失败=exception:{}",e);
            }
        });
        // The save runs right after the task is queued, so the feedback is stored whether or not
        // the mail succeeds, and the mail may go out before or after the save.
        return dao.save(obj);
    }

    @Override
    public Feedback create(Feedback obj) {
        // Only createtime is set; no mail is sent on this path.
        obj.setCreatetime(new Date());
        return dao.save(obj);
    }

    @Override
    public Feedback read(String id) {

        return dao.findOne(Long.parseLong(id));
    }

    @Override
    public Feedback update(Feedback obj) {

        return dao.save(obj);
    }

    @Override
    public Feedback delete(Feedback obj) {
        return null;
    }
}
