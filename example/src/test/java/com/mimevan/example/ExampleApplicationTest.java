/*
 * Starts the whole example application on a random port and drives it over HTTP and through
 * injected services. It covers CRUD, search and Excel/PDF export on the entity API, error codes
 * and the 404 page, option lists, feedback mail, uploads and stored-file access. A static block
 * starts a WebStandIn server with an RSA key pair. It sets system properties that point the Qiniu
 * upload host and HTTP context at that server, and the storage path at a temp directory. Codes
 * built from System.nanoTime keep new rows from clashing with rows already in the database.
 */
package com.mimevan.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.mimevan.ExampleApplication;
import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.coreservice.file.UploadService;
import com.mimevan.framework.exception.CustomBizException;
import com.mimevan.framework.exception.CustomExceptionHandler;
import com.mimevan.framework.middletier.base.IDataSourceManager;
import com.mimevan.framework.middletier.model.AdvPlace;
import com.mimevan.framework.middletier.model.Config;
import com.mimevan.framework.middletier.model.Feedback;
import com.mimevan.framework.middletier.model.Taxonomy;
import com.mimevan.framework.middletier.service.AdvPlaceService;
import com.mimevan.framework.middletier.service.BizConfigService;
import com.mimevan.framework.middletier.service.FeedbackService;
import com.mimevan.framework.middletier.service.TaxonomyService;
import com.mimevan.framework.model.ApiCodeEnum;
import com.mimevan.framework.model.DataSourceOption;
import com.qiniu.common.Zone;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Random;

import javax.mail.internet.MimeMessage;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import stubs.WebStandIn;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ExampleApplicationTest {
	private static final String STAND_IN;
	private static final File STORAGE = Files.createTempDir();

	static {
		// The static block runs when the class loads, before SpringRunner builds the context, so
		// the properties set below are visible to @Value placeholders.
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			// start(0) returns a base URL. Uploaded file URLs are later expected to start with it
			// plus "/".
			STAND_IN = new WebStandIn("merchant-key", generator.generateKeyPair()).start(0);
		} catch (Exception e) {
			// Static initializers cannot throw checked exceptions, so any failure is wrapped.
			throw new IllegalStateException(e);
		}
		System.setProperty("qiniu.upHost", STAND_IN);
		System.setProperty("qiniu.http.context", STAND_IN + "/");
		// readFile and deleteFile resolve names in this directory; the upload test writes a.jpg
		// here and reads it back as /file/a.jpg.
		System.setProperty("swao.storage.path", STORAGE.getPath());
	}

	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private IDataSourceManager dataSourceManager;
	@Autowired
	private TaxonomyService taxonomyService;
	@Autowired
	private AdvPlaceService advPlaceService;
	@Autowired
	private BizConfigService bizConfigService;
	@Autowired
	private FeedbackService feedbackService;
	@Autowired
	private UploadService uploadService;
	@Autowired
	private CustomExceptionHandler exceptionHandler;

	/**
	 * Always demands HTTP 200. Business errors such as NOT_EXIST arrive as a "code" field inside
	 * the JSON, not as an HTTP status.
	 */
	private JsonObject call(HttpMethod method, String url, String body) {
		ResponseEntity<String> response = rest.exchange(url, method, new HttpEntity<>(body), String.class);
		assertEquals(HttpStatus.OK, response.getStatusCode());
		return JSONUtils.parse(response.getBody());
	}

	/**
	 * Fails the test unless the code is SUCCESS, then returns the payload.
	 */
	private static JsonObject data(JsonObject output) {
		assertEquals(ApiCodeEnum.SUCCESS.getCode(), output.get("code").getAsInt());
		return output.getAsJsonObject("data");
	}

	@Test
	public void entityApiCrudSearchAndExport() throws Exception {
		String code = "EX" + System.nanoTime();
		JsonObject category = data(call(HttpMethod.POST, "/api/cmsCategory", "{\"code\":\"" + code + "\",\"name\":\"示例栏目\",\"seq\":3}"));
		long id = category.get("id").getAsLong();
		assertEquals("示例栏目", data(call(HttpMethod.GET, "/api/cmsCategory/" + id, null)).get("name").getAsString());
		// Only name is sent. The next assertion checks that code survives, so a PUT changes only
		// the fields it carries.
		JsonObject updated = data(call(HttpMethod.PUT, "/api/cmsCategory/" + id, "{\"name\":\"新栏目\"}"));
		assertEquals("新栏目", updated.get("name").getAsString());
		assertEquals(code, updated.get("code").getAsString());
		boolean found = false;
		// One page of 100 rows is scanned, and found is OR-ed so any match anywhere in it counts.
		for (JsonElement e : data(call(HttpMethod.GET, "/api/cmsCategory?index=0&size=100", null)).getAsJsonArray("content")) {
			found |= e.getAsJsonObject().get("id").getAsLong() == id;
		}
		assertTrue(found);

		JsonObject article = data(call(HttpMethod.POST, "/api/cmsArticle", "{\"categoryId\":" + id + ",\"title\":\"标题\",\"content\":\"正文\"}"));
		long articleId = article.get("id").getAsLong();
		// The deleted article is returned with status 0.
		assertEquals(0, data(call(HttpMethod.DELETE, "/api/cmsArticle/" + articleId, null)).get("status").getAsInt());
		assertEquals(ApiCodeEnum.NOT_EXIST.getCode(), call(HttpMethod.GET, "/api/cmsArticle/99999999", null).get("code").getAsInt());
		assertEquals(ApiCodeEnum.NOT_EXIST.getCode(), call(HttpMethod.PUT, "/api/cmsArticle/99999999", "{}").get("code").getAsInt());
		// "{not json" is malformed, so the create call reports PARAM_ERROR.
		assertEquals(ApiCodeEnum.PARAM_ERROR.getCode(), call(HttpMethod.POST, "/api/cmsArticle", "{not json").get("code").getAsInt());

		// columns gives the header texts and columnCodes the fields in the same order. The terms
		// filter on the unique code, so exactly one data row matches.
		String export = "/api/cmsCategory/export?columns=编码,名称&columnCodes=code,name&index=0&size=1&terms[0].name=code&terms[0].value=" + code;
		byte[] xls = rest.getForObject(export + "&exportType=EXCEL", byte[].class);
		try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
			Sheet sheet = wb.getSheetAt(0);
			assertEquals("名称", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals(code, sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("新栏目", sheet.getRow(1).getCell(1).getStringCellValue());
			// getLastRowNum is zero-based, so 1 means a header row plus one data row.
			assertEquals(1, sheet.getLastRowNum());
		}
		// Only the "%PDF" magic is checked. ISO-8859-1 maps each byte to one char, so the prefix
		// compares byte for byte.
		assertTrue(new String(rest.getForObject(export + "&exportType=PDF", byte[].class), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void errorsAndTheNotFoundPage() {
		JsonObject unknown = call(HttpMethod.GET, "/api/nothing", null);
		// An unknown entity name still returns HTTP 200, with the BUSY code and the message "无对象".
		assertEquals(ApiCodeEnum.BUSY.getCode(), unknown.get("code").getAsInt());
		assertEquals("无对象", unknown.get("message").getAsString());

		// The handler is called directly, outside any web request, so a mock request is bound to
		// the thread first. The finally block unbinds it so it does not leak into later work on
		// this thread.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest("GET", "/api/x")));
		try {
			Object output = exceptionHandler.ExceptionHandler(new CustomBizException(ApiCodeEnum.LOCK_FAIL, "资源锁定失败")).getBody();
			assertEquals(ApiCodeEnum.LOCK_FAIL.getCode(), ((com.mimevan.framework.model.ApiOutput) output).getCode());
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}

		ResponseEntity<String> page = rest.getForEntity("/nope", String.class);
		assertEquals(HttpStatus.NOT_FOUND, page.getStatusCode());
		// The body text is passed as the failure message so a wrong page shows up in the report.
		assertTrue(page.getBody(), page.getBody().contains("页面不存在"));
	}

	/**
	 * Creates a taxonomy node with seq 0 and the given parent; a null parent makes a root.
	 */
	private Taxonomy node(String code, Long parentId) {
		Taxonomy t = new Taxonomy();
		t.setCode(code);
		t.setName("地区" + code);
		t.setParentId(parentId);
		t.setSeq(0);
		return taxonomyService.create(t);
	}

	private static boolean has(List<DataSourceOption> options, Object value) {
		// Compares string forms, so a Long id matches an option value held as an Integer or a
		// String; for example 2 and "2" are equal.
		return options.stream().anyMatch(o -> String.valueOf(value).equals(String.valueOf(o.getValue())));
	}

	@Test
	public void optionLists() {
		// Sex has three options, and value "1" maps to "男".
		assertEquals(3, dataSourceManager.getList("Sex", ImmutableMap.of()).size());
		assertTrue(has(dataSourceManager.getList("PaymentChannel", ImmutableMap.of()), 2));
		assertTrue(has(dataSourceManager.getList("OrderShowStatus", ImmutableMap.of()), 1));
		assertEquals("男", dataSourceManager.getValueName("Sex", "1"));

		// Reuses an existing GOV_ORG root so repeated runs don't add another.
		Taxonomy root = taxonomyService.getRootCode("GOV_ORG") != null ? taxonomyService.getRootCode("GOV_ORG") : node("GOV_ORG", null);
		Taxonomy province = node("P" + System.nanoTime(), root.getId());
		Taxonomy city = node("C" + System.nanoTime(), province.getId());
		// The province is new and has one child, so the first option filtered by it must be the
		// new city.
		JsonObject byProvince = call(HttpMethod.GET, "/datasource/GovOrg?province=" + province.getId(), null);
		assertEquals(city.getId().longValue(), byProvince.getAsJsonArray("data").get(0).getAsJsonObject().get("value").getAsLong());
		assertTrue(has(dataSourceManager.getFullList("GovOrg"), city.getId()));
		assertTrue(has(dataSourceManager.getFullList("Taxonomy"), city.getId()));
		assertTrue(has(dataSourceManager.getFullList("TaxonomyNoLeaf"), province.getId()));
		// TaxonomyNoLeaf lists the province, which has a child, and leaves out the city, which is
		// a leaf.
		assertFalse(has(dataSourceManager.getFullList("TaxonomyNoLeaf"), city.getId()));
		// The value for the city is the path from province to city, without the root.
		assertEquals(Lists.newArrayList(province.getId(), city.getId()), dataSourceManager.getValue("GovOrg", city.getId().toString()));
		assertEquals(city.getName(), dataSourceManager.getValueName("Taxonomy", city.getId().toString()));

		AdvPlace place = new AdvPlace();
		place.setCode("EXP" + System.nanoTime());
		place.setName("广告位");
		place = advPlaceService.create(place);
		assertTrue(has(dataSourceManager.getList("AdvPlace", ImmutableMap.of()), place.getId()));
		Config config = new Config();
		config.setCode("EXC" + System.nanoTime());
		config.setName("选项");
		config.setValue("V1");
		bizConfigService.create(config);
		// The code parameter narrows BizConfig to the one new row.
		assertEquals("选项", dataSourceManager.getList("BizConfig", ImmutableMap.of("code", config.getCode())).get(0).getName());
		JsonObject categories = call(HttpMethod.GET, "/datasource/CmsCategory/full", null);
		assertEquals(ApiCodeEnum.SUCCESS.getCode(), categories.get("code").getAsInt());
	}

	@Test
	public void feedbackIsMailed() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		// The MAIL config row holds the recipient. It is deleted in the finally block so later
		// tests do not send to it.
		Config to = new Config();
		to.setCode("MAIL");
		to.setValue("support@example.com");
		to = bizConfigService.create(to);
		try {
			Feedback feedback = new Feedback();
			feedback.setUserId(4242L);
			feedback.setContact("13800000000");
			feedback.setContent("收不到短信");
			feedbackService.sendFeedBack(feedback, "2.0.1", 100, 40, 60);
			// Waits up to ten seconds for exactly one message.
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("闪信问题反馈", message.getSubject());
			String body = (String) message.getContent();
			// The user id, contact, content, version string and the three numbers passed above
			// must all appear in the body.
			for (String value : new String[] {"4242", "13800000000", "收不到短信", "2.0.1", "100", "40", "60"}) {
				assertTrue(body, body.contains(value));
			}
		} finally {
			bizConfigService.delete(to);
			mail.stop();
		}
	}

	private JsonObject upload(byte[] bytes) {
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// ByteArrayResource has no file name on its own. Overriding getFilename makes the form
		// send a file part named upfile, and ".png" is the type the result reports.
		form.add("upfile", new ByteArrayResource(bytes) {
			@Override
			public String getFilename() {
				return "photo.png";
			}
		});
		return JSONUtils.parse(rest.postForObject("/upload", form, String.class));
	}

	@Test
	public void uploadsAndStoredFiles() throws Exception {
		// 2 MiB is under the 5120 KB limit. The 6 MiB upload below is 6144 KB, so it is rejected.
		byte[] image = new byte[2 * 1024 * 1024];
		new Random().nextBytes(image);
		JsonObject ok = upload(image);
		assertEquals("SUCCESS", ok.get("state").getAsString());
		String url = ok.get("url").getAsString();
		assertTrue(url.startsWith(STAND_IN + "/"));
		assertEquals(".png", ok.get("type").getAsString());
		// A fresh TestRestTemplate is used because the URL is absolute and points at the other
		// server.
		assertArrayEquals(image, new TestRestTemplate().getForObject(url, byte[].class));
		assertEquals("文件最大不能超过5120KB.", upload(new byte[6 * 1024 * 1024]).get("state").getAsString());
		Zone zone = com.qiniu.common.Config.zone;
		// The zone is a JVM-wide static. Pointing it at port 1 makes the upload fail, and the
		// finally block restores it for the other tests.
		com.qiniu.common.Config.zone = new Zone("http://127.0.0.1:1", "http://127.0.0.1:1");
		try {
			assertEquals("上传错误", upload(image).get("state").getAsString());
		} finally {
			com.qiniu.common.Config.zone = zone;
		}

		Files.write("stored".getBytes("UTF-8"), new File(STORAGE, "a.jpg"));
		assertEquals("stored", rest.getForObject("/file/a.jpg", String.class));
		File outside = new File(STORAGE.getParentFile(), "outside-" + STORAGE.getName() + ".txt");
		Files.write("secret".getBytes("UTF-8"), outside);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A name that climbs out of the storage directory must yield an empty body.
		uploadService.readFile("../" + outside.getName(), response);
		assertEquals("", response.getContentAsString());
		uploadService.deleteFile("../" + outside.getName());
		// delete() returning true shows that the earlier deleteFile call left the outside file in
		// place.
		assertTrue(outside.delete());
		rest.delete("/file/a.jpg");
		assertFalse(new File(STORAGE, "a.jpg").exists());
		// Once the file is deleted, the request gives a null body.
		assertNull(rest.getForObject("/file/a.jpg", String.class));
	}
}
