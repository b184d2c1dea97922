/*
 * Builds a category tree under a per-run root code and checks child searches, the flattened option
 * tree, article lookups by category, alias and keyword, publication-date filtering, page view
 * counting and the hot list, then update and delete. Codes, aliases and keywords carry
 * System.nanoTime() so data from earlier runs does not match. The system category and the ReadTask
 * root are shared across runs and only created when absent.
 */
package com.mimevan.framework.middletier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimevan.framework.TestApplication;
import com.mimevan.framework.baselib.util.base.DateUtils;
import com.mimevan.framework.middletier.model.CmsArticle;
import com.mimevan.framework.middletier.model.CmsArticleResult;
import com.mimevan.framework.middletier.model.CmsCategory;
import com.mimevan.framework.middletier.model.CmsCategoryResult;
import com.mimevan.framework.model.DataSourceOption;
import com.mimevan.framework.model.SearchCondition;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Page;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class CmsServiceTest {
	/**
	 * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000; the L suffix makes the product long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	@Autowired
	private CmsCategoryService categoryService;
	@Autowired
	private CmsArticleService articleService;
	@Autowired
	private PageViewService pageViewService;

	private CmsCategory category(String code, Long parentId, int seq) {
		CmsCategory cc = new CmsCategory();
		cc.setCode(code);
		cc.setName("栏目" + code);
		cc.setParentId(parentId);
		cc.setSeq(seq);
		return categoryService.create(cc);
	}

	private CmsArticle article(Long categoryId, String alias, String title, String content, Date publish) {
		CmsArticle a = new CmsArticle();
		a.setCategoryId(categoryId);
		a.setAlias(alias);
		a.setTitle(title);
		a.setContent(content);
		a.setSummary("摘要");
		a.setPublishDateTime(publish);
		return articleService.create(a);
	}

	@Test
	public void categoriesArticlesAndPageViews() {
		String s = String.valueOf(System.nanoTime());
		// The system category is reused when present so repeated runs do not create a second one
		// under CMS_SYS's code.
		CmsCategory sys = categoryService.getSys() != null ? categoryService.getSys() : category(CmsCategoryService.CODE_SYS, null, 0);
		// Only the root code is unique; C1 and C2 repeat across runs but are looked up through the
		// new root's id.
		CmsCategory root = category("R" + s, null, 9);
		CmsCategory c1 = category("C1", root.getId(), 1);
		CmsCategory c2 = category("C2", root.getId(), 2);
		assertEquals(root.getId(), categoryService.getRootCode("R" + s).getId());
		assertEquals(c1.getId(), categoryService.getByCodeParentId("C1", root.getId()).getId());

		Page<CmsCategoryResult> children = categoryService.search(new SearchCondition(0, 10), root.getId());
		assertEquals(2, children.getTotalElements());
		// C2, created later with the higher seq, is listed first.
		assertEquals(c2.getId(), children.getContent().get(0).getId());
		assertEquals(root.getName(), children.getContent().get(0).getParentId_result());
		// A null parent id restricts the search to top-level categories.
		assertTrue(categoryService.search(new SearchCondition(0, 100), null).getContent().stream().allMatch(c -> c.getParentId() == null));
		// At least the system category, the root and its two children exist.
		assertTrue(categoryService.search(new SearchCondition(0, 1000)).getTotalElements() >= 4);
		List<DataSourceOption> tree = categoryService.getFullDataSourceList();
		// In the flattened tree the root sits at level 0, directly followed by C2 and then a
		// level-1 entry, matching the child order seen in the search.
		int at = tree.indexOf(tree.stream().filter(o -> root.getId().equals(o.getValue())).findFirst().get());
		assertEquals(0, tree.get(at).getLevel());
		assertEquals(c2.getId(), tree.get(at + 1).getValue());
		assertEquals(1, tree.get(at + 2).getLevel());

		Date now = new Date();
		// a1 is published a day ago and a2 a day ahead, so publication filters can tell them
		// apart; only a1's content holds the unique keyword.
		CmsArticle a1 = article(c1.getId(), "a1", "春天", "正文 keyword" + s, new Date(now.getTime() - DAY));
		CmsArticle a2 = article(c2.getId(), "a2", "夏天", "另一篇", new Date(now.getTime() + DAY));
		CmsArticle about = article(root.getId(), "about", "关于", "关于我们", now);
		article(sys.getId(), "agreement" + s, "协议", "协议内容", now);
		// On create both timestamps are set to the same instant.
		assertEquals(a1.getCreatetime(), a1.getUpdatetime());
		assertEquals(a1.getId(), articleService.getByCategoryAndAlias(c1.getId(), "a1").getId());
		assertEquals("协议", articleService.getSysArticleByAlias("agreement" + s).getTitle());
		assertEquals(about.getId(), articleService.getByCategoryCodeAndAlias("R" + s, "about").getId());
		assertEquals(about.getId(), articleService.getByCategoryCode("R" + s).getId());
		assertEquals(about.getId(), articleService.getTopListByRootCategory("R" + s, 5).get(0).getId());

		Page<CmsArticleResult> inC1 = articleService.search(new SearchCondition(0, 10), c1.getId());
		assertEquals(1, inC1.getTotalElements());
		assertEquals(c1.getName(), inC1.getContent().get(0).getCategoryId_result());
		// Only articles in the root's child categories count here, a1 and a2, and their content is
		// left out of the results.
		Page<CmsArticleResult> under = articleService.searchByCategoryParentId(new SearchCondition(0, 10), root.getId());
		assertEquals(2, under.getTotalElements());
		assertNull(under.getContent().get(0).getContent());
		assertEquals(a1.getId(), articleService.getArticleByCondition("keyword" + s, 0, 10, "R" + s).get(0).getId());
		assertEquals(1, articleService.getCountAndInfo("keyword" + s, 10, "R" + s).get("count"));
		assertEquals(root.getId(), ((CmsCategory) articleService.getArticleDetail(a1.getId()).get("articleParent")).getId());
		// Only a1 is returned; a2, dated tomorrow, is excluded.
		Page<CmsArticleResult> published = articleService.getCmsArticlePageByNoDate("R" + s, 0, 10);
		assertEquals(1, published.getTotalElements());
		assertEquals(a1.getId(), published.getContent().get(0).getId());
		List<Map<String, Object>> zixun = articleService.getZiXunInfo("R" + s, 0, 10);
		assertEquals(2, zixun.size());
		// These listings blank the content to an empty string rather than null.
		assertEquals("", ((CmsArticle) zixun.get(0).get("article")).getContent());

		// Two single increments for a1 sum to 2, while a2 gets 5 at once and so leads the list by
		// count.
		pageViewService.updatePageView(a1.getId(), "zx" + s);
		pageViewService.updatePageView(a1.getId(), "zx" + s);
		pageViewService.updatePageViewByCount(a2.getId(), "zx" + s, 5);
		assertEquals(Integer.valueOf(2), pageViewService.sumByBizIdAndBizType(a1.getId(), "zx" + s));
		assertEquals(a2.getId(), pageViewService.getByBizType("zx" + s, 0, 10).get(0).getBizId());
		List<Map<String, Object>> hot = articleService.getHotZiXunInfo("zx" + s, 0, 10);
		assertEquals(a2.getId(), ((CmsArticle) hot.get(0).get("article")).getId());
		assertEquals(5, hot.get(0).get("count"));

		// The ReadTask root is created only when absent so runs share one.
		if (categoryService.getRootCode("ReadTask") == null) {
			category("ReadTask", null, 0);
		}
		CmsCategory task = category("T" + s, categoryService.getRootCode("ReadTask").getId(), 0);
		CmsArticle daily = article(task.getId(), "d" + s, "每日", "内容", DateUtils.toDate("2016-05-04 10:00:00"));
		// Querying by the date alone finds the article published at 10:00 that day.
		assertEquals(daily.getId(), articleService.getPublicDateArticle(DateUtils.toDate("2016-05-04")).getId());

		articleService.updateArticle("新正文", a1.getId());
		assertEquals("新正文", articleService.read(a1.getId().toString()).getContent());
		a1.setTitle("春天2");
		// After update, updatetime must not be earlier than createtime.
		assertTrue(!articleService.update(a1).getUpdatetime().before(a1.getCreatetime()));
		articleService.delete(articleService.read(a1.getId().toString()));
		assertEquals(0, articleService.search(new SearchCondition(0, 10), c1.getId()).getTotalElements());
		categoryService.delete(c1);
		// Deleting C1 leaves only C2 under the root.
		assertEquals(1, categoryService.search(new SearchCondition(0, 10), root.getId()).getTotalElements());
	}
}
