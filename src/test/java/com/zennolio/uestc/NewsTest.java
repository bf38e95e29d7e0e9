/*
 * Robolectric tests that drive the app's news lists, lost-and-found posts and advice forms against
 * the test backend that Screens.backend() sets up. Each test logs in from the start screen, moves
 * on by clicking views, and polls with Screens.waitFor until asynchronous loads show. It then
 * checks the rows, toasts, dialogs and the number of requests the server has served per path. The
 * list helpers footerFolded, loadMoreFails and scrollToEnd are package-visible and are also used
 * by OrderListsTest. Before each test the news thumbnails get new paths, so every test downloads
 * its images again.
 */
package com.zennolio.uestc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennolio.uestc.activity.NewLoginActivity;
import com.zennolio.uestc.activity.NewsActivity;
import com.zennolio.uestc.activity.NewsInfoActivity;
import com.zennolio.uestc.activity.v2.AdviceRecordActivity;
import com.zennolio.uestc.activity.v2.LostAndFoundAddActivity;
import com.zennolio.uestc.entity.New_News;
import com.zennolio.uestc.util.ZrcListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities, dialogs and toasts on the JVM, so the shadows can read started
 * intents, the latest dialog and the latest toast.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** School news (mark 1) of the seeded school, newest first: the first page of 10 and the second. */
	private static final List<String> SCHOOL_NEWS = Arrays.asList("清水河校区食堂延长营业时间", "期末考试期间图书馆通宵开放", "关于2027年寒假放假安排的通知",
			"研究生中期考核工作安排", "国家奖学金评审结果公示", "冬季长跑活动启动", "新增电子资源试用", "校园网认证系统升级", "流感疫苗接种通知", "冬季消防安全检查",
			"冬季校园招聘会", "志愿者招募");
	/** 生活 news (mark 2), newest first. */
	private static final List<String> LIFE_NEWS = Arrays.asList("冬季宿舍用电安全提示", "二食堂新开麻辣烫窗口", "宿舍热水供应时间调整", "快递点搬迁通知",
			"校车时刻表更新", "冬季被褥晾晒提示", "洗衣房新增烘干机", "超市延长营业时间", "饮水机滤芯更换", "宿舍门禁系统升级", "浴室维修通知");

	/**
	 * The backend must exist before freshThumbnails, which rewrites rows in the server's news
	 * table.
	 */
	@Before
	public void setUp() throws Exception {
		Screens.backend();
		freshThumbnails();
	}

	@Test
	public void schoolNewsPagesByMarkAndOpensAnItem() throws Exception {
		Activity main = LoginTest.logInFromStart();
		main.findViewById(R.id.tab_news).performClick();
		// pageThrough ends with the list refreshed back to page 1 and scrolled to the top, so the
		// rows of the first page are laid out again.
		ZrcListView list = pageThrough(main, SCHOOL_NEWS);

		// With the list at the top, data position 2 is a child view, and its title is the third of
		// SCHOOL_NEWS.
		View row = rowOf(list, 2);
		// The list position counts the headers, so data position 2 is passed as headers plus 2.
		list.performItemClick(row, list.getHeaderViewsCount() + 2, 2);
		Activity info = Screens.next();
		assertTrue(info instanceof NewsInfoActivity);
		// Screens.texts joins the detail screen's texts with newlines: the screen title, the news
		// title, the publisher and the time.
		assertEquals("详情\n关于2027年寒假放假安排的通知\n教务处\n2026-11-29 09:00:00", Screens.texts(info.getWindow().getDecorView()));
	}

	@Test
	public void lifeNewsPagesByMark() throws Exception {
		Activity main = LoginTest.logInFromStart();
		// The tab_water tab shows the mark-2 news. Its 11 items are a first page of 10 and a
		// second page of 1.
		main.findViewById(R.id.tab_water).performClick();
		pageThrough(main, LIFE_NEWS);
	}

	/** NewsActivity's rows load their thumbnails; it pages on after a failed page and stops past the last (nothing in the app starts this screen, so the test opens it). */
	@Test
	public void newsListShowsThumbnailsAndPagesToItsEnd() throws Exception {
		Activity main = LoginTest.logInFromStart();
		// Logging in shows the home screen, which can load news thumbnails into the cache, so the
		// paths are made new again before this list opens.
		freshThumbnails(); // none that the home screen showed
		Activity news = Screens.open(new Intent(main, NewsActivity.class));
		ZrcListView list = (ZrcListView) news.findViewById(R.id.zListView);
		// The first page holds 10 items.
		Screens.waitFor(() -> titles(list).size() == 10);
		keepsThumbnails(list);
		// After one failed page, the load-more footer is folded. The refresh below must let paging
		// start again.
		loadMoreFails(list, "selectNewsByPage");
		list.refresh();
		// The condition scrolls to the end on each poll, so each new page starts the next
		// load-more. 25 titles are the three pages 10 + 10 + 5.
		Screens.waitFor(() -> {
			scrollToEnd(list);
			return titles(list).size() == 25;
		});
		// past the last page the server answers [], and the list stops asking
		FoodTest.waitFor(() -> footerFolded(list));
		// The count is taken once the footer stays folded after the empty page. A further request
		// within the pause and the frames after it would raise the count and fail the check.
		int asked = Screens.server().served("/app/selectNewsByPage");
		Thread.sleep(300); // time for any further request
		FoodTest.frames();
		assertEquals(asked, Screens.server().served("/app/selectNewsByPage"));
	}

	@Test
	public void lostAndFoundListsMineAndSchoolmatesAndDeletesMine() {
		Activity lost = openLostAndFound(LoginTest.logInFromStart());
		ListView mine = (ListView) lost.findViewById(R.id.my_listview);
		ListView schoolmates = (ListView) lost.findViewById(R.id.xiaoyou_listview);
		// The seeded data give the user one post of their own and two posts by schoolmates.
		Screens.waitFor(() -> mine.getCount() == 1 && schoolmates.getCount() == 2);
		assertEquals("黑色雨伞\n联系地址：主楼A区一楼大厅\n联系人：王明\n联系电话：13800000001", Screens.texts(mine.getChildAt(0)));
		assertEquals("蓝色水杯\n校园卡", name(schoolmates, 0) + "\n" + name(schoolmates, 1));
		// Rows in the schoolmates list hide the delete icon. Only the user's own posts can be
		// deleted.
		assertEquals(View.GONE, schoolmates.getChildAt(0).findViewById(R.id.delete_image).getVisibility());

		mine.getChildAt(0).findViewById(R.id.delete_image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("确定删除吗？"));
		// btnOne confirms the delete. The row goes only after the server answers, so the test
		// waits for the count.
		dialog.findViewById(R.id.btnOne).performClick();
		Screens.waitFor(() -> mine.getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** The row that a deleted post leaves to the next one shows no picture of the deleted post. */
	@Test
	public void aRowTakenOverAfterADeleteDropsTheDeletedPicture() {
		// Two posts are added as copies of post 1, so they belong to the same user. The copy
		// leaves the seeded row as it was. The first added post gets an empty image array.
		JsonObject keys = Screens.row("lostAndFound", "id", 1).deepCopy(); // two later posts of mine: keys without a photo, then a pen with one
		keys.addProperty("goodsName", "钥匙");
		keys.add("lostAndFoundImage", new JsonArray());
		Screens.server().insert("lostAndFound", keys);
		// The later insert becomes the newest post, so it shows at the top. Its name is set on the
		// object that insert returns.
		Screens.server().insert("lostAndFound", Screens.row("lostAndFound", "id", 1).deepCopy()).addProperty("goodsName", "钢笔");
		ListView mine = (ListView) openLostAndFound(LoginTest.logInFromStart()).findViewById(R.id.my_listview);
		// The newest post, the pen, is shown first. The wait ends only when its photo has landed
		// in row 0's image view.
		Screens.waitFor(() -> mine.getCount() == 3 && ((ImageView) mine.getChildAt(0).findViewById(R.id.goods_image)).getDrawable() != null);
		mine.getChildAt(0).findViewById(R.id.delete_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOne).performClick();
		// After the delete, the keys post moves into row 0's view. Its empty image list must leave
		// that view without the pen's photo.
		FoodTest.waitFor(() -> "钥匙".equals(name(mine, 0)));
		assertNull(((ImageView) mine.getChildAt(0).findViewById(R.id.goods_image)).getDrawable());
	}

	@Test
	public void postedLostItemShowsInMyListAndSchoolmates() throws Exception {
		Activity main = LoginTest.logInFromStart();
		Activity lost = openLostAndFound(main);
		lost.findViewById(R.id.add_txt).performClick();
		Activity add = Screens.next();
		assertTrue(add instanceof LostAndFoundAddActivity);
		// The add form needs a photo. pickPhoto answers the gallery request with a small PNG.
		pickPhoto(add);
		type(add, R.id.et_goodname, "学生证");
		type(add, R.id.et_address, "二教B区三楼");
		type(add, R.id.et_name, "王明");
		type(add, R.id.et_phone, "13800000001");
		add.findViewById(R.id.bt_submit).performClick();
		// The form closes itself once the server has taken the post, and then shows the success
		// toast.
		Screens.waitFor(add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// Opening the screen again from main loads the list anew. The new post comes before the
		// seeded one.
		ListView mine = (ListView) openLostAndFound(main).findViewById(R.id.my_listview);
		Screens.waitFor(() -> mine.getCount() == 2 && ((ImageView) mine.getChildAt(0).findViewById(R.id.goods_image)).getDrawable() != null);
		assertEquals("学生证\n联系地址：二教B区三楼\n联系人：王明\n联系电话：13800000001", Screens.texts(mine.getChildAt(0)));

		// A second account logs in, so the new post shows as a schoolmate's post, newest first.
		Activity login = Screens.open(new Intent(main, NewLoginActivity.class));
		LoginTest.logIn(login, "13800000002", "abc123");
		Screens.waitFor(login::isFinishing);
		// Screens.next() gives the screen that the login started, and lost-and-found is opened
		// from there.
		ListView schoolmates = (ListView) openLostAndFound(Screens.next()).findViewById(R.id.xiaoyou_listview);
		Screens.waitFor(() -> schoolmates.getCount() == 2);
		assertEquals("学生证\n黑色雨伞", name(schoolmates, 0) + "\n" + name(schoolmates, 1));
	}

	@Test
	public void adviceIsSavedAndShownInTheRecords() {
		Activity advice = clickOpen(LoginTest.logInFromStart(), R.id.advice_view);
		type(advice, R.id.content_edit, "自习室的空调太冷了");
		type(advice, R.id.phone_edit, "13800000001");
		advice.findViewById(R.id.submit_btn).performClick();
		// Submitting closes the form and starts the records screen, which Screens.next() then
		// opens.
		Screens.waitFor(advice::isFinishing);
		assertEquals("提交成功，感谢您的建议", ShadowToast.getTextOfLatestToast());
		Activity records = Screens.next();
		assertTrue(records instanceof AdviceRecordActivity);
		ListView list = (ListView) records.findViewById(R.id.listview);
		// Three records are the two seeded ones plus the new one, which comes first.
		Screens.waitFor(() -> list.getCount() == 3);
		assertEquals("我：自习室的空调太冷了", ((TextView) list.getChildAt(0).findViewById(R.id.content_txt)).getText().toString());
	}

	@Test
	public void adviceRecordsShowRepliesAndDelete() {
		Activity advice = clickOpen(LoginTest.logInFromStart(), R.id.advice_view);
		Activity records = clickOpen(advice, R.id.record_txt);
		ListView list = (ListView) records.findViewById(R.id.listview);
		Screens.waitFor(() -> list.getCount() == 2);
		assertEquals("我：宿舍楼道灯坏了\n2026-12-08 21:05:00", Screens.texts(list.getChildAt(0)));
		assertEquals("我：一食堂晚上能不能多开一个窗口？\n2026-12-05 19:20:00\n后勤回复：已安排晚间增开窗口，感谢建议。", Screens.texts(list.getChildAt(1)));

		list.getChildAt(1).findViewById(R.id.delete_image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// btnTwo closes the dialog without deleting, so both records stay.
		dialog.findViewById(R.id.btnTwo).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, list.getCount());
		list.getChildAt(1).findViewById(R.id.delete_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOne).performClick();
		Screens.waitFor(() -> list.getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("我：宿舍楼道灯坏了", ((TextView) list.getChildAt(0).findViewById(R.id.content_txt)).getText().toString());
	}

	/** The forms toast their checks without calling the server; the server's refusal is toasted and keeps the form open. */
	@Test
	public void formsToastTheirChecksAndTheServersRefusal() {
		Activity main = LoginTest.logInFromStart();
		Activity advice = clickOpen(main, R.id.advice_view);
		// checkFields presses submit with the content empty, then with the phone empty, then with
		// a 10-digit phone. The three toasts come from local checks.
		checkFields(advice, R.id.submit_btn, new int[] {R.id.content_edit, R.id.phone_edit}, new String[] {"建议", "1380000000"},
				"内容不能为空！", "电话不能为空", "电话号码长度不正确");
		// This number has the right length but is refused by the server. Its toast arrives later,
		// so the test waits for it.
		type(advice, R.id.phone_edit, "23800000001");
		advice.findViewById(R.id.submit_btn).performClick();
		Screens.waitFor(() -> "电话号码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(advice.isFinishing());

		Activity add = clickOpen(openLostAndFound(main), R.id.add_txt);
		// Four toasts against three fields: the phone is never typed, so the last press checks
		// that an empty phone is caught.
		checkFields(add, R.id.bt_submit, new int[] {R.id.et_goodname, R.id.et_address, R.id.et_name}, new String[] {"钥匙", "操场", "王明"},
				"物品名称不能为空！", "联系地址不能为空！", "联系人不能为空！", "联系电话不能为空！");
		assertFalse(add.isFinishing());
	}

	// ---- helpers ----

	/**
	 * Waits for the shown news list's first page and checks its thumbnails; scrolls to its end while the server is down, refreshes, scrolls to
	 * its end for the next page, then back to the top and refreshes to page 1.
	 */
	private static ZrcListView pageThrough(Activity main, List<String> expected) throws Exception {
		// Lets the tab switch settle before searching for the shown list.
		Screens.idle();
		// More than one ZrcListView can be in the window, one per tab. Only the one that is shown
		// counts.
		ZrcListView list = shownList(main.getWindow().getDecorView());
		Screens.waitFor(() -> titles(list).size() == 10);
		assertEquals(expected.subList(0, 10), titles(list));
		keepsThumbnails(list);
		loadMoreFails(list, "selectNewsByPage");
		// A refresh after the failed page makes the footer load again when the list is scrolled to
		// its end.
		list.refresh();
		scrollToEnd(list);
		// The second page adds the rest of the expected list, 2 titles for school news and 1 for
		// the mark-2 news, so the full list must match.
		Screens.waitFor(() -> titles(list).size() > 10);
		assertEquals(expected, titles(list));
		// Scrolls up by half a screen at a time until the first child is position 0, so the
		// refresh starts from the top.
		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		list.refresh();
		// Back to 10 titles shows that a refresh replaces the pages rather than appending to them.
		Screens.waitFor(() -> titles(list).size() == 10);
		return list;
	}

	static void scrollToEnd(ListView list) {
		// Stops once the last data row, before the footers, is visible. A list that already fits
		// on screen is not scrolled.
		while (list.getLastVisiblePosition() < list.getCount() - 1 - list.getFooterViewsCount()) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	/** Scrolls down to the list's load-more footer while it shows: whether it is folded away. */
	static boolean footerFolded(ListView list) {
		// A scroll of a full screen brings the footer into view if the list is near its end.
		list.scrollListBy(list.getHeight());
		// getView at the last adapter position is expected to hand back the footer view itself.
		// Its parent and height are then those on screen.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		// The footer counts as folded when it is not attached or has no height.
		return footer.getParent() == null || footer.getHeight() == 0;
	}

	/** Scrolls the list to its end while the server knows no method (as when it is down): the failed load-more folds its footer away. */
	static void loadMoreFails(ListView list, String method) {
		// failing points the app at "/down/" paths, so the load-more goes to /down/<method>. The
		// wait demands exactly one such request.
		OrderListsTest.failing(() -> {
			scrollToEnd(list);
			Screens.waitFor(() -> Screens.server().served("/down/" + method) == 1);
			FoodTest.waitFor(() -> footerFolded(list));
		});
	}

	/**
	 * Scrolls a screen down and back while the server holds its answers (it answers one request at a time, under its own lock): when the
	 * thumbnails of the rows scrolled past arrive, the rows shown again keep their own.
	 */
	private static void keepsThumbnails(ZrcListView list) throws InterruptedException {
		// Waits until no shown thumbnail reads as colour 0, so the first screen's images have all
		// landed.
		Screens.waitFor(() -> !thumbnails(list).contains(0));
		List<Integer> shown = thumbnails(list);
		int last;
		// The server answers under its own lock, so holding it stalls every download while the
		// list scrolls a screen down and back. This forces rows to be reused before the images of
		// the rows scrolled past arrive.
		synchronized (Screens.server()) {
			list.scrollListBy(list.getHeight());
			last = list.getLastVisiblePosition();
			list.scrollListBy(-list.getHeight());
			Screens.idle();
		}
		// Each item from the first data row up to the last one seen must have had its thumbnail
		// requested before the check.
		for (int i = list.getHeaderViewsCount(); i <= last; i++) {
			String path = "/" + ((New_News) list.getItemAtPosition(i)).getThumbnail();
			Screens.waitFor(() -> Screens.server().served(path) > 0);
		}
		Thread.sleep(300); // the downloads asked for land
		Screens.idle();
		// Late images for rows scrolled past must not have replaced the images of the rows shown
		// again.
		assertEquals(shown, thumbnails(list));
	}

	/** Gives the news thumbnails paths of their own, so that none is in the app's memory cache yet. */
	private static void freshThumbnails() {
		// nanoTime makes the directory new for each call, so no cached image matches the new
		// paths.
		long run = System.nanoTime();
		for (JsonObject item : Screens.server().table("news")) {
			item.addProperty("thumbnail", "upload/news/" + run + "/" + item.get("id") + ".png");
		}
	}

	/** The colours of the shown rows' thumbnails. */
	private static List<Integer> thumbnails(ZrcListView list) {
		List<Integer> pixels = new ArrayList<>();
		// Children without a thumbnail view, such as headers and footers, are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View image = list.getChildAt(i).findViewById(R.id.iv_thumbnail);
			if (image != null) {
				pixels.add(RepairTest.pixel(image));
			}
		}
		return pixels;
	}

	/**
	 * A depth-first search that returns the first shown ZrcListView, or null if there is none.
	 */
	private static ZrcListView shownList(View view) {
		if (view instanceof ZrcListView && view.isShown()) {
			return (ZrcListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ZrcListView found = shownList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> titles(ZrcListView list) {
		List<String> titles = new ArrayList<>();
		// Only data rows are read: positions from the header count up to the count minus the
		// footers.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((New_News) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	/** The shown row of a data position. */
	private static View rowOf(ZrcListView list, int position) {
		// For example, data position 2 with one header and the first visible position at 0 is
		// child 3.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static Activity openLostAndFound(Activity main) {
		return clickOpen(main, R.id.shiwuzhaoling_view);
	}

	/** Clicks a view and opens the activity that the click started. */
	private static Activity clickOpen(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return Screens.next();
	}

	private static String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.name_txt)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Presses the button with the fields filled one by one, expecting each time the toast about the first empty one. */
	private static void checkFields(Activity activity, int button, int[] fields, String[] texts, String... toasts) {
		for (int i = 0; i < toasts.length; i++) {
			// Clearing the toasts makes a press that shows no toast fail here, instead of matching
			// the previous toast.
			ShadowToast.reset();
			activity.findViewById(button).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// There can be one more toast than fields. The last press is made after all the given
			// fields are filled.
			if (i < fields.length) {
				type(activity, fields[i], texts[i]);
			}
		}
	}

	/** A small photo as a camera roll holds it. */
	private static byte[] png() throws Exception {
		// A blank 64×48 RGB image, encoded as PNG bytes.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Picks a photo from the gallery the add screen asks for. */
	private static void pickPhoto(Activity add) throws Exception {
		add.findViewById(R.id.iv_addImage).performClick();
		// Clicking the add image must start a gallery request for a result. The shadow hands back
		// the intent the activity asked with.
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertNotNull(pick);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver serves the PNG bytes for this content URI, so the app can
		// read the picked photo.
		shadowOf(add.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// The grid shows the one picked photo.
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.multi_photo_grid)).getChildCount());
	}
}
