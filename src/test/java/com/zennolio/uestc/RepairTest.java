/*
 * Robolectric tests that drive the repair screens end to end: the list of my requests with its
 * state filters and paging, the new-request form with its tree chooser and photo upload, and the
 * detail screen with its rating. Helpers open the list after logging in, wait for row counts, open
 * rows and walk the chooser. When a screen finishes, the tests pass its result back to the calling
 * screen themselves with receiveResult, so each caller's intent is kept before the callee
 * finishes. Every test starts from a list of three requests, one pending, one handled and one
 * rated, in that row order.
 */
package com.zennolio.uestc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennolio.uestc.activity.New_RepairActivity;
import com.zennolio.uestc.activity.SpaceWlImageDetailActivity;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.entity.New_RepairBusiness;
import com.zennolio.uestc.util.ZrcListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
		// the detail screen initialises the image loader once per JVM: let each test's screen do it
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** From the main screen's side menu to my repairs, loaded (all states). */
	static Activity myRepairs() {
		Activity main = LoginTest.logInFromStart();
		main.findViewById(R.id.tv_repairLists).performClick();
		Activity list = Screens.next();
		// Three is the whole starting set across all states. Waiting on the count rather than only
		// idling lets the list's asynchronous first load arrive before callers read rows.
		Screens.waitFor(() -> rows(list) == 3);
		return list;
	}

	/** The number of requests the list shows. */
	static int rows(Activity list) {
		ListView listView = list.findViewById(R.id.zListView);
		// The result is -1 until an adapter is set, so a wait for zero rows cannot pass before
		// loading. The header and footer wrapper is unwrapped so that its extra rows are not
		// counted.
		return listView.getAdapter() == null ? -1 : ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Pending work runs first so that the texts reflect the latest adapter data. The shown texts
	 * are joined with newlines, which the assertions match as runs of one row's fields.
	 */
	static String listed(Activity list) {
		Screens.idle();
		return Screens.texts(list.findViewById(R.id.zListView));
	}

	/** Clicks a state button and waits until the list holds that many rows. */
	static void filter(Activity list, int button, int count) {
		list.findViewById(button).performClick();
		// Waiting on the exact count is what tells the reload for the new state apart from the
		// rows still shown from the previous state.
		Screens.waitFor(() -> rows(list) == count);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void toasts(Activity activity, int button, String text) {
		// Only the most recent toast is read, so each validation step expects a different message
		// from the one before.
		activity.findViewById(button).performClick();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Opens the detail of the request in that row of my repairs. */
	static Activity detail(Activity list, int row) {
		ListView listView = list.findViewById(R.id.zListView);
		// The position passed counts the header rows. With h headers, row 1 is position h + 1,
		// while the id stays the plain row.
		listView.performItemClick(null, listView.getHeaderViewsCount() + row, row);
		return Screens.next();
	}

	/** Taps the shown item with that text. */
	static void tap(AbsListView view, String text) {
		// The index of the text is used both as the child index and as the adapter position. This
		// holds only while each item yields one text line and the list is not scrolled; the text
		// must be shown.
		int position = Arrays.asList(Screens.texts(view).split("\n")).indexOf(text);
		view.performItemClick(view.getChildAt(position), position, position);
	}

	/** Taps the tree rows by name in New_Repair_ChooseActivity down to the leaf; answers the chooser, finished. */
	static Activity choose(Activity form, int field, String... names) {
		form.findViewById(field).performClick();
		Activity chooser = Screens.next();
		ListView listView = chooser.findViewById(R.id.lv_address_choose);
		for (String name : names) {
			// Each deeper level of the tree appears only after the tap above it loads, so every
			// name is awaited before it is tapped.
			Screens.waitFor(() -> Screens.texts(listView).contains(name));
			tap(listView, name);
		}
		Screens.waitFor(chooser::isFinishing);
		// The chooser's own start intent stands in as the request, and its code and data are
		// handed to the form. The chooser is returned so that tests can inspect what it answered.
		shadowOf(form).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return chooser;
	}

	static String webHost() {
		return ConfigManager.getInstance().getConfig().getWebHost();
	}

	/** The colour of a shown image (0 before it is loaded). */
	static int pixel(View image) {
		Drawable drawable = ((ImageView) image).getDrawable();
		// Pixel (1,1) of the bitmap identifies which image is shown, and 0 means no drawable yet.
		// The drawable must be a BitmapDrawable.
		return drawable == null ? 0 : ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1);
	}

	/** The page a ViewPager shows. */
	static View shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page is current when its left edge equals the pager's scroll offset. For example,
			// with page width w, page 1 sits at left w while scrollX is w. The result is null if
			// no page is aligned.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void myRepairsFilterByStateAndTheEmptyListOpensTheForm() {
		Activity list = myRepairs();
		String shown = listed(list);
		// The first row is the pending request, and its fields appear in order: time, state, type,
		// content, address, contact, phone.
		assertTrue(shown, shown.startsWith("2026-12-12 08:40:00\n待处理\n门锁损坏\n教室后门门锁打不开\n立人楼B区201\n王明\n13800000001"));
		assertTrue(shown, shown.contains("已处理\n灯管不亮"));

		// btn3 leaves only the handled request.
		filter(list, R.id.btn3, 1);
		shown = listed(list);
		assertTrue(shown, shown.contains("已处理\n灯管不亮") && !shown.contains("待处理") && !shown.contains("已评价"));

		// btn2 leaves no rows, which shows the empty view; tapping it opens the form.
		filter(list, R.id.btn2, 0);
		View empty = list.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		empty.performClick();
		assertTrue(Screens.next() instanceof New_RepairActivity);
	}

	@Test
	public void newRepairUploadsItsPhotoIsStoredAndJoinsTheList() throws Exception {
		Activity list = myRepairs();
		// The form is reached through the empty view, so the list sits on btn2 with zero rows when
		// the new request returns.
		filter(list, R.id.btn2, 0);
		list.findViewById(R.id.empty).performClick();
		Activity form = Screens.next();
		// This intent is kept to deliver the form's result to the list afterwards.
		Intent formIntent = form.getIntent();
		assertEquals("13800000001", ((EditText) form.findViewById(R.id.et_phone)).getText().toString());
		// Submit checks the fields in a fixed order: type, area, address, contact, phone, then
		// content. Each step fills one field and expects the next message.
		toasts(form, R.id.bt_submit, "请选择报修类型");

		Activity chooser = choose(form, R.id.sp_repair_type, "水电维修", "灯管不亮");
		assertTrue(chooser.getIntent().getBooleanExtra("isType", false));
		assertEquals("水电维修灯管不亮", ((TextView) chooser.findViewById(R.id.tv_choosed_address)).getText().toString());
		// The chooser answers with the leaf's id, while the form shows only the leaf's name.
		assertEquals("4", shadowOf(chooser).getResultIntent().getStringExtra("typeId"));
		assertEquals("灯管不亮", ((TextView) form.findViewById(R.id.sp_repair_type)).getText().toString());
		toasts(form, R.id.bt_submit, "请选择报修区域");

		chooser = choose(form, R.id.sp_repair_area, "学生宿舍", "硕丰苑", "2栋");
		assertEquals(2, shadowOf(chooser).getResultCode());
		assertEquals("9", shadowOf(chooser).getResultIntent().getStringExtra("areaId"));
		assertEquals("2栋", ((TextView) form.findViewById(R.id.sp_repair_area)).getText().toString());
		toasts(form, R.id.bt_submit, "请填写详细地址");
		type(form, R.id.et_detailarea, "硕丰苑2栋305");
		toasts(form, R.id.bt_submit, "请填写联系人");
		type(form, R.id.et_username, "王明");
		// The phone is prefilled from the login, so it is cleared to reach its check.
		type(form, R.id.et_phone, "");
		toasts(form, R.id.bt_submit, "请填写联系电话");
		type(form, R.id.et_phone, "13800000002");
		toasts(form, R.id.bt_submit, "请填写报修内容");
		type(form, R.id.et_content, "阳台灯管一直闪");
		type(form, R.id.et_remark, "晚上在寝室");

		form.findViewById(R.id.iv_addImage).performClick();
		Intent pick = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		File photo = new File(form.getCacheDir(), "lamp.png");
		// The bytes are text rather than an image; the check only needs them to come back
		// unchanged from the server.
		byte[] bytes = "阳台灯管的照片".getBytes(StandardCharsets.UTF_8);
		Files.write(photo.toPath(), bytes);
		// The picked photo is handed back as a file URI to the gallery intent that the form
		// started.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(1, ((GridView) form.findViewById(R.id.multi_photo_grid)).getAdapter().getCount());

		form.findViewById(R.id.bt_submit).performClick();
		Screens.waitFor(form::isFinishing);
		assertEquals("报修成功", ShadowToast.getTextOfLatestToast());
		// The stored request comes back in the result intent with code 0, in the pending state and
		// with the names of the chosen tree roots.
		assertEquals(0, shadowOf(form).getResultCode());
		Intent result = shadowOf(form).getResultIntent();
		New_RepairBusiness repair = (New_RepairBusiness) result.getSerializableExtra("new_repair");
		assertEquals(Integer.valueOf(0), repair.getOrderstate());
		assertEquals("水电维修", repair.getFrepairTypeName());
		assertEquals("学生宿舍", repair.getFareaName());
		String path = repair.getPicList().get(0).getLpath();
		// The upload is proven by fetching the stored path from the web host and comparing it byte
		// for byte.
		try (InputStream in = new URL(webHost() + path).openStream()) {
			assertArrayEquals(path, bytes, in.readAllBytes());
		}

		shadowOf(list).receiveResult(formIntent, 0, result);
		// The returned request joins the list even under the btn2 filter, which had shown zero
		// rows.
		assertEquals(1, rows(list));
		assertTrue(listed(list).contains("待处理\n灯管不亮\n阳台灯管一直闪\n硕丰苑2栋305\n王明\n13800000002"));
		// After the filter changes, the request still shows among btn1's two rows.
		filter(list, R.id.btn1, 2);
		assertTrue(listed(list).contains("阳台灯管一直闪"));
	}

	@Test
	public void ratingAHandledRepairStoresItAndUpdatesItsRow() {
		Activity list = myRepairs();
		Activity detail = detail(list, 1);
		Intent detailIntent = detail.getIntent();
		String shown = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("已处理") && shown.contains("2026-12-09 20:10:00") && shown.contains("书桌上方的灯管不亮"));

		GridView photos = detail.findViewById(R.id.multi_photo_grid);
		// Both thumbnails must have loaded before their pixels are compared. Distinct pixels let
		// the viewer's page be matched to the tapped thumbnail.
		Screens.waitFor(() -> photos.getChildCount() == 2 && pixel(photos.getChildAt(0)) != 0 && pixel(photos.getChildAt(1)) != 0);
		int tapped = pixel(photos.getChildAt(1));
		assertNotEquals(pixel(photos.getChildAt(0)), tapped);
		photos.getChildAt(1).performClick();
		Activity viewer = Screens.next();
		assertTrue(viewer instanceof SpaceWlImageDetailActivity);
		// The viewer gets full URLs built from the web host, and it opens at the tapped index.
		assertEquals(new ArrayList<>(Arrays.asList(webHost() + "upload/repair/2_1.png", webHost() + "upload/repair/2_2.png")),
				viewer.getIntent().getSerializableExtra("images"));
		ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		Screens.waitFor(() -> pixel(shown(pager)) == tapped);
		// Tapping the shown page closes the viewer.
		shown(pager).performClick();
		assertTrue(viewer.isFinishing());

		// Submit asks for the ratings first and the evaluation text second.
		toasts(detail, R.id.bt_repair_submit, "请评分");
		((RatingBar) detail.findViewById(R.id.rb_service)).setRating(4.5f);
		((RatingBar) detail.findViewById(R.id.rb_speed)).setRating(4f);
		((RatingBar) detail.findViewById(R.id.rb_quality)).setRating(5f);
		toasts(detail, R.id.bt_repair_submit, "请填写评价");
		type(detail, R.id.et_evaluation, "换得很快");
		detail.findViewById(R.id.bt_repair_submit).performClick();
		// Submitting is asynchronous, so the test waits for the success toast before checking that
		// the button has hidden.
		Screens.waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, detail.findViewById(R.id.bt_repair_submit).getVisibility());

		detail.findViewById(R.id.iv_back).performClick();
		// Back answers with code 1, and that result updates the list row from handled to rated
		// without a reload.
		assertEquals(1, shadowOf(detail).getResultCode());
		shadowOf(list).receiveResult(detailIntent, 1, shadowOf(detail).getResultIntent());
		shown = listed(list);
		assertTrue(shown, shown.contains("已评价\n灯管不亮") && !shown.contains("已处理"));
		// btn4 now holds two rows: the request rated from the start and the one just rated, which
		// is row 0.
		filter(list, R.id.btn4, 2);
		Activity again = detail(list, 0);
		assertEquals(4.5f, ((RatingBar) again.findViewById(R.id.rb_service)).getRating(), 0);
		assertEquals("换得很快", ((EditText) again.findViewById(R.id.et_evaluation)).getText().toString());
	}

	/** The server refuses a blank evaluation: back in the list, the request is still handled, not rated. */
	@Test
	public void aRatingTheServerRefusesLeavesTheRepairHandled() {
		Activity list = myRepairs();
		Activity detail = detail(list, 1);
		Intent detailIntent = detail.getIntent();
		((RatingBar) detail.findViewById(R.id.rb_service)).setRating(4f);
		((RatingBar) detail.findViewById(R.id.rb_speed)).setRating(4f);
		((RatingBar) detail.findViewById(R.id.rb_quality)).setRating(4f);
		// A single space passes the form's own empty check, so the refusal comes from the server's
		// reply.
		type(detail, R.id.et_evaluation, " ");
		detail.findViewById(R.id.bt_repair_submit).performClick();
		Screens.waitFor(() -> "请填写完整的评价".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.iv_back).performClick();
		// The result is delivered even after the refusal, and the row must stay handled.
		shadowOf(list).receiveResult(detailIntent, 1, shadowOf(detail).getResultIntent());
		String shown = listed(list);
		assertTrue(shown, shown.contains("已处理\n灯管不亮") && !shown.contains("已评价\n灯管不亮"));
	}

	/** A page that fails to load ends the load-more; after a refresh the list pages on. */
	@Test
	public void myRepairsPageOnAfterAFailedPage() {
		for (int i = 0; i < 10; i++) {
			// Ten copies of request 3 make thirteen in all, more than the first page of ten.
			Screens.server().insert("repairs", Screens.row("repairs", "id", 3).deepCopy());
		}
		LoginTest.logInFromStart().findViewById(R.id.tv_repairLists).performClick();
		Activity list = Screens.next();
		Screens.waitFor(() -> rows(list) == 10);
		ListView listView = list.findViewById(R.id.zListView);
		NewsTest.loadMoreFails(listView, "selectRepairByPage");
		((ZrcListView) listView).refresh();
		// Scrolling to the end on each check keeps triggering load-more until all thirteen rows,
		// three plus ten copies, are in.
		Screens.waitFor(() -> {
			NewsTest.scrollToEnd(listView);
			return rows(list) == 13;
		});
	}

	@Test
	public void theHomeTileAndGridOpenTheNewRepairForm() {
		Activity main = LoginTest.logInFromStart();
		// The home tile and the grid item labelled 报修 both open the form.
		main.findViewById(R.id.baoxiu_view).performClick();
		assertTrue(Screens.next() instanceof New_RepairActivity);
		// The grid is added to the screen later, so the test waits for it before waiting for its
		// children.
		Screens.waitFor(() -> main.findViewById(R.id.gridview) != null);
		GridView grid = main.findViewById(R.id.gridview);
		Screens.waitFor(() -> grid.getChildCount() > 0);
		tap(grid, "报修");
		assertTrue(Screens.next() instanceof New_RepairActivity);
	}

	@Test
	public void detailShowsARatingReadOnlyAndHidesItWhilePending() {
		Activity list = myRepairs();
		Activity rated = detail(list, 2);
		RatingBar service = rated.findViewById(R.id.rb_service);
		assertEquals(5f, service.getRating(), 0);
		assertEquals(4f, ((RatingBar) rated.findViewById(R.id.rb_speed)).getRating(), 0);
		// A rated request shows its stars as an indicator, with the text disabled and the submit
		// button gone.
		assertTrue(service.isIndicator());
		assertFalse(rated.findViewById(R.id.et_evaluation).isEnabled());
		assertEquals("师傅很准时，修得很好", ((EditText) rated.findViewById(R.id.et_evaluation)).getText().toString());
		assertEquals(View.GONE, rated.findViewById(R.id.bt_repair_submit).getVisibility());

		Activity pending = detail(list, 0);
		assertEquals("待处理", ((TextView) pending.findViewById(R.id.tv_repair_status)).getText().toString());
		// While pending, the rating block is invisible rather than gone, so it keeps its space in
		// the layout.
		assertEquals(View.INVISIBLE, pending.findViewById(R.id.ll_repair_comment).getVisibility());
	}
}
