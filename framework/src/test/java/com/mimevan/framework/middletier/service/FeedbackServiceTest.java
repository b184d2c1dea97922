package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.middletier.model.Config;
import com.mimevan.framework.middletier.model.Feedback;
import com.mimevan.framework.model.SearchCondition;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class FeedbackServiceTest {
	@Autowired
	private FeedbackService feedbackService;
	@Autowired
	private BizConfigService bizConfigService;

	@Test
	public void feedbackIsSavedAndMailed() throws Exception {
		// Port 3025 must match the SMTP port the service sends to. Otherwise no message arrives
		// and the wait below returns false after 10 seconds.
		GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		Config to = new Config();
		to.setCode("MAIL");
		to.setValue("support@example.com");
		to = bizConfigService.create(to);
		try {
			// A clock-derived id, reduced below 10^9, keeps this run's feedback apart from rows
			// left by other runs, so the final count of exactly 1 can hold.
			long userId = System.nanoTime() % 1000000000;
			Feedback feedback = new Feedback();
			feedback.setUserId(userId);
			feedback.setContact("13800000000");
			feedback.setContent("发送失败了");
			Feedback saved = feedbackService.sendFeedBack(feedback, "2.0.1", 100, 40, 60);
			assertTrue(saved.getId() != null);
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			// Index 0 exists because the wait above has already seen one message.
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("support@example.com", message.getAllRecipients()[0].toString());
			assertTrue(message.getSubject().contains("反馈"));
			assertTrue(((String) message.getContent()).contains("反馈内容：发送失败了"));
			assertEquals(1, feedbackService.search(new SearchCondition(0, 10), userId).getTotalElements());
		} finally {
			bizConfigService.delete(to);
			mail.stop();
		}
	}
}
