/*
 * Robolectric tests that walk the demonstration-farm, plant guide, crop search, agricultural-item
 * and expert-question screens against the App rule's in-memory server. Each test signs in as the
 * farmer or the expert account through the login screen and starts a screen directly. It drives
 * that screen with taps, typed text, dialogs and results delivered by hand, then checks both the
 * views and the records in the server's store. Screens started for a result get their reply
 * through returnResult, because Robolectric does not hand a finished activity's result back by
 * itself. Farm detail tests go through openFarm and tab, which wait for the detail screen's tab
 * fragments to attach before anything touches them.
 */
package com.example.nagoya.activity;

import static com.example.nagoya.App.text;
import static com.example.nagoya.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.nagoya.App;
import com.example.nagoya.R;
import com.example.nagoya.fragment.DemonstrationFarmsDetailsFragment;
import com.example.nagoya.fragment.DemonstrationFarmsManifestationFragment;
import com.example.nagoya.fragment.DemonstrationFarmsPlantFragment;
import com.example.nagoya.x5webview.TencentBrowserActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Demonstration farms, plant guide and crops, my agricultural items, expert questions. */
@RunWith(RobolectricTestRunner.class)
public class FarmJobsTest {

    /**
     * A new rule instance is built for each test method, and its server's store is the data every
     * screen here reads and writes.
     */
    @Rule
    public App app = new App();

    /**
     * FARMER has no real-name authentication, so adding farms and writing comments are refused for
     * it; EXPERT passes those checks.
     */
    private static final String FARMER = "13800000000";
    private static final String EXPERT = "13900000000";

    /** Logs in through the app's login screen (account 1 is a farmer, account 2 an authenticated expert). */
    private static void login(String phone) {
        LoginActivity login = App.logIn(phone, "123456");
        App.waitFor(login::isFinishing);
        // Checking the next started screen confirms that signing in led to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static <T extends Activity> T start(Class<T> type) {
        // Starts a screen with a plain intent that carries no extras, skipping the screens that
        // would normally open it.
        return App.launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Rows of an XRecyclerView's own adapter (it adds a refresh header and a load-more footer). */
    private static int rows(RecyclerView list) {
        // Gives -1 before an adapter is set; otherwise the item count less the header and footer,
        // so 10 items mean 8 rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 2;
    }

    private static int items(RecyclerView list) {
        // For lists with no header or footer, such as dialog lists and photo grids; also -1 before
        // an adapter is set.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The laid-out view of the list's item at this adapter position. */
    private static View at(RecyclerView list, int position) {
        // Scrolls first so that a holder is bound even for an item off screen, then idles briefly
        // for layout. The test fails if no holder is found.
        list.scrollToPosition(position);
        App.idleFor(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position + " not shown", holder);
        return holder.itemView;
    }

    /** The row of an XRecyclerView (after its header). */
    private static View row(RecyclerView list, int position) {
        // Adds one for the refresh header, so row 0 is adapter position 1.
        return at(list, position + 1);
    }

    /** A tap on a list item, as the touch-listener lists (photo grids) read it. */
    private static void tap(RecyclerView list, int position) {
        // The photo grids pick up taps through a touch listener, so performClick would not reach
        // them. A down and then an up at the item's centre, 50 ms apart, make the tap.
        View item = at(list, position);
        // getLeft and getTop are in the list's own coordinates, which is the space the list's
        // touch events use.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Hands the result the finished screen set back to the screen that started it for a result. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent serves as the request to match. The result code and
        // data are whatever that screen set before it finished.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        App.idleFor(50);
    }

    /** Answers the photo picker the screen opened with one picture file. */
    private static void pickPhoto(Activity screen, RecyclerView grid) throws Exception {
        // The last grid item is the add-photo cell. Tapping it starts the picker, and the reply
        // carries one path under SELECTED_PHOTOS.
        tap(grid, grid.getAdapter().getItemCount() - 1);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(App.photo());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        App.idleFor(50);
    }

    /** The message of the dialog shown last. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must still be showing. android.R.id.message is the platform id under which
        // AlertDialog shows its message text.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the positive button of the dialog shown last (platform or support AlertDialog). */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The screens use both platform and support AlertDialogs, which share no class, so each
        // needs its own cast; any other kind of dialog fails with a ClassCastException.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        App.idleFor(50);
    }

    /** Opens a farm of my list on its detail screen. */
    private static AddDemonstrationFarmsDetailsActivity openFarm(String name, int position) {
        // The name check guards the position, since the list order comes from seeded data; a
        // mismatch fails here rather than opening the wrong farm.
        MyDemonstrationFarmsActivity farms = start(MyDemonstrationFarmsActivity.class);
        RecyclerView list = farms.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) > position);
        View row = row(list, position);
        assertEquals(name, text(row, R.id.name_text_view));
        // This opens the row's click_next_view, not the row itself. The wait for two fragments
        // lets the tabs attach before callers read them.
        row.findViewById(R.id.click_next_view).performClick();
        AddDemonstrationFarmsDetailsActivity details = App.next(farms, AddDemonstrationFarmsDetailsActivity.class);
        App.waitFor(() -> details.getSupportFragmentManager().getFragments().size() >= 2);
        return details;
    }

    /** The detail screen's tab fragment of this type, once it shows. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(AddDemonstrationFarmsDetailsActivity details, Class<T> type) {
        // Waits until a fragment of this type is attached, then returns the first such fragment.
        // The unchecked cast holds because isInstance has already filtered it.
        App.waitFor(() -> details.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return (T) details.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** Sets a date in the date picker the screen opened. */
    private static void pickDate(Activity screen, int id, int year, int month, int day) {
        screen.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as DatePickerDialog takes it, so month 8 comes back as
        // September (09) in the stored record time.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleFor(50);
    }

    private JsonObject farm(String id) {
        // Returns null once the farm has left the store, as after a delete.
        return app.server.store.byId("farms", id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo is decoded and drawn as on a device
    public void addingAFarmGoesThroughDetailsPhotoAndPosition() throws Exception {
        SystemClock.setCurrentTimeMillis(1717200000000L); // the device's date: 2024-06-01, the season picker offers 2023-2025
        // Only the expert can add a farm, and its current list starts with one farm.
        login(EXPERT);
        MyDemonstrationFarmsActivity farms = start(MyDemonstrationFarmsActivity.class);
        RecyclerView list = farms.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 1);
        assertEquals("丰穗335玉米种子示范田", text(row(list, 0), R.id.name_text_view));

        farms.findViewById(R.id.add_demonstration_farms_image_view).performClick();
        AddDemonstrationFarmsActivity add = App.next(farms, AddDemonstrationFarmsActivity.class);
        assertEquals("正定县", text(add, R.id.address_text_view));
        // With every field empty, "next" stops at the area check first.
        add.findViewById(R.id.next_text_view).performClick();
        assertEquals("面积为必填", ShadowToast.getTextOfLatestToast());

        // The crop is picked through a chain of screens, each started for a result: search, then
        // the brand list. Replies go back innermost first, brand list to search and then search to
        // the add screen.
        add.findViewById(R.id.input_category_text_view).performClick();
        SearchCropActivity search = App.next(add, SearchCropActivity.class);
        type(search, R.id.search_for_goods_name_edit_text, "玉米");
        search.findViewById(R.id.determine_search_crop_goods).performClick();
        SeedBrandListActivity brands = App.next(search, SeedBrandListActivity.class);
        RecyclerView brandList = brands.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(brandList) > 0);
        row(brandList, 0).performClick();
        returnResult(search, brands);
        returnResult(add, search);
        assertEquals("丰穗958玉米种子", text(add, R.id.input_category_text_view));

        type(add, R.id.input_area_edit_text, "12.5");
        type(add, R.id.input_soil_edit_text, "沙壤土");
        // The season dialog's confirm takes its preset values, which follow the device clock set
        // above, so year 2024 and month 6 are shown.
        add.findViewById(R.id.season_text_view).performClick();
        Dialog season = ShadowDialog.getLatestDialog();
        season.findViewById(R.id.confirm_text_view).performClick();
        assertEquals("2024年 6月播", text(add, R.id.season_text_view));
        // "Next" creates the farm in the store before the photo screen starts, which is why that
        // screen gets the new id as an int extra; the wait covers that request.
        add.findViewById(R.id.next_text_view).performClick();
        App.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        AddDemonstrationFarmsPhotoActivity photo = App.next(add, AddDemonstrationFarmsPhotoActivity.class);
        String id = String.valueOf(photo.getIntent().getIntExtra("id", 0));
        assertEquals("丰穗958玉米种子示范田", app.server.store.byId("farms", id).get("name").getAsString());

        RecyclerView grid = photo.findViewById(R.id.recycler_view);
        // "Next" is pressed only once the thumbnail shows, so the photo is in the grid when the
        // screen moves on.
        pickPhoto(photo, grid);
        App.waitFor(() -> App.showsPhoto(grid, 0));
        photo.findViewById(R.id.next_text_view).performClick();
        App.waitFor(() -> shadowOf(photo).peekNextStartedActivity() != null);
        AddDemonstrationFarmsPositionsActivity position = App.next(photo, AddDemonstrationFarmsPositionsActivity.class);
        MapView map = position.findViewById(R.id.map_view);
        // Submitting with no positions is refused, because 3 to 5 are needed.
        position.findViewById(R.id.submit_button).performClick();
        assertEquals("请定位3-5个", ShadowToast.getTextOfLatestToast());
        // Each "add" takes the map's current centre, so the camera is moved to points 0.01 degrees
        // apart before each tap.
        for (int i = 0; i < 3; i++) {
            map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(38.1 + i / 100.0, 114.5 + i / 100.0), 18f));
            position.findViewById(R.id.add_position_button).performClick();
        }
        assertEquals("添加位置(3)", text(position, R.id.add_position_button));
        // Submitting finishes the position, photo and add screens together. The list reloads with
        // the new farm, which is stored with status 1 while it awaits review.
        position.findViewById(R.id.submit_button).performClick();
        App.waitFor(position::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing() && photo.isFinishing());
        App.waitFor(() -> rows(list) == 2);

        JsonObject stored = farm(id);
        assertEquals(1, stored.get("status").getAsInt());
        assertEquals("12.5", stored.get("area").getAsString());
        // The stored address spans province, city and county, although the add screen showed only
        // the county.
        assertEquals("河北省石家庄市正定县", stored.get("address").getAsString());
        // Longitudes are joined with commas with the last one added first: 114.5, 114.51 and
        // 114.52 are stored as "114.52,114.51,114.5".
        assertEquals("114.52,114.51,114.5", stored.get("x").getAsString());
        // The uploaded image path sits under plots/<farm id>/.
        assertTrue(stored.get("img").getAsString().startsWith("plots/" + id + "/"));
    }

    @Test
    public void myFarmsBySeasonAndTheDetailTabsFollowTheFarmsStatus() {
        login(FARMER);
        MyDemonstrationFarmsActivity farms = start(MyDemonstrationFarmsActivity.class);
        RecyclerView list = farms.findViewById(R.id.recycler_view);
        // The farmer has 8 current farms, and adding a farm is refused with a real-name message.
        App.waitFor(() -> rows(list) == 8);
        farms.findViewById(R.id.add_demonstration_farms_image_view).performClick();
        assertEquals("请先实名认证再进行添加示范田", message());
        assertEquals("当季示范田", text(farms, R.id.page_title_text_view));
        // Touching the title opens a popup; its history entry switches the title and reloads the
        // list with the 2 past farms.
        App.touch(farms.findViewById(R.id.page_title_text_view));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.old_demonstration_farms_text_view).performClick();
        App.waitFor(() -> rows(list) == 2);
        assertEquals("历史示范田", text(farms, R.id.page_title_text_view));
        assertEquals("丰穗958玉米种子示范田", text(row(list, 0), R.id.name_text_view));

        // Farm 102 is a draft. Only its details tab opens; the second tab answers with a message
        // and the pager stays on page 0.
        AddDemonstrationFarmsDetailsActivity draft = openFarm("金麦22小麦种子示范田", 0);
        assertTrue(((RadioButton) draft.findViewById(R.id.one_radio_button)).isChecked());
        assertEquals("金麦22小麦种子示范田", text(draft, R.id.demonstrat_name_text_view));
        View details = tab(draft, DemonstrationFarmsDetailsFragment.class).getView();
        assertEquals("张三", text(details, R.id.manager_name_text_view));
        assertEquals("2024年 10月播", text(details, R.id.season_text_view));
        assertEquals(View.VISIBLE, details.findViewById(R.id.demonstratino_layout1).getVisibility());
        draft.findViewById(R.id.two_radio_button).performClick();
        assertEquals("请提交示范田并等待审核通过之后再进行添加种植技术", message());
        assertEquals(0, ((ViewPager) draft.findViewById(R.id.demons_view_pager)).getCurrentItem());

        // Submitting after confirming sets status 1 in the store, hides the submit action and
        // shows the delete row.
        App.touch(details.findViewById(R.id.submit_layout));
        assertEquals("是否提交示范田", message());
        confirm();
        App.waitFor(() -> "提交成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, farm("102").get("status").getAsInt());
        assertEquals(View.VISIBLE, details.findViewById(R.id.delete_one_line_layout).getVisibility());
        assertFalse(details.findViewById(R.id.submit_layout).isShown());

        // An approved farm lets the third tab open, which moves the pager to page 2 and loads the
        // performance records newest first.
        AddDemonstrationFarmsDetailsActivity approved = openFarm("丰穗958玉米种子示范田", 2);
        approved.findViewById(R.id.three_radio_button).performClick();
        assertEquals(2, ((ViewPager) approved.findViewById(R.id.demons_view_pager)).getCurrentItem());
        RecyclerView performance = tab(approved, DemonstrationFarmsManifestationFragment.class).getView().findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(performance) == 2);
        assertEquals("2024-07-20", text(row(performance, 0), R.id.show_time));
    }

    @Test
    public void plantingRecordsAreAddedWithPhotosEditedAndDeleted() throws Exception {
        login(FARMER);
        AddDemonstrationFarmsDetailsActivity details = openFarm("丰穗958玉米种子示范田", 2);
        // The farm at position 2 is approved, so plant records can be added to it; 5 already
        // exist, listed newest first.
        details.findViewById(R.id.two_radio_button).performClick();
        View plant = tab(details, DemonstrationFarmsPlantFragment.class).getView();
        RecyclerView list = plant.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 5);
        assertEquals("病虫害防治", text(row(list, 0), R.id.status_text_view));

        plant.findViewById(R.id.add_tech_layout).performClick();
        AddPlantingTechActivity tech = App.next(details, AddPlantingTechActivity.class);
        // Publishing without a date is refused before anything else is checked.
        tech.findViewById(R.id.publish_button).performClick();
        assertEquals("请选择时间！", ShadowToast.getTextOfLatestToast());
        pickDate(tech, R.id.choose_time_text_view, 2024, 8, 20);
        // The type choices load into a dialog list of 6. Item 5 is stored as the first value's
        // paramName, "收获".
        tech.findViewById(R.id.choose_type_text_view).performClick();
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler_view);
        App.waitFor(() -> items(types) == 6);
        at(types, 5).performClick();
        type(tech, R.id.publication_edit_text, "机械收获，亩产720公斤。");
        pickPhoto(tech, tech.findViewById(R.id.recycler_view));
        // The new record is stored with status 1 and one image. The list reloads only after the
        // result is handed back, and the record then heads it.
        tech.findViewById(R.id.publish_button).performClick();
        App.waitFor(tech::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        JsonObject added = app.server.store.first("plotInfos", i -> "2024-09-20".equals(i.get("recordTime").getAsString()));
        assertEquals(1, added.get("status").getAsInt());
        assertEquals("收获", added.getAsJsonArray("values").get(0).getAsJsonObject().get("paramName").getAsString());
        assertEquals(1, added.getAsJsonArray("imgs").size());
        returnResult(details, tech);
        App.waitFor(() -> rows(list) == 6);
        assertEquals("收获", text(row(list, 0), R.id.status_text_view));

        // Row 3 is record 503. It opens in edit mode with its type filled in and a save button in
        // place of publish, and saving rewrites its first value.
        row(list, 3).findViewById(R.id.modify_text_view).performClick();
        AddPlantingTechActivity edit = App.next(details, AddPlantingTechActivity.class);
        assertEquals("修改种植技术", text(edit, R.id.page_title_text_view));
        assertEquals("灌溉", text(edit, R.id.choose_type_text_view));
        type(edit, R.id.publication_edit_text, "滴灌两次，每亩50方。");
        edit.findViewById(R.id.save_button).performClick();
        App.waitFor(edit::isFinishing);
        assertEquals("滴灌两次，每亩50方。", app.server.store.byId("plotInfos", "503").getAsJsonArray("values")
                .get(0).getAsJsonObject().get("paramValue").getAsString());

        // Row 4 is still awaiting review, so editing it is refused with a message.
        row(list, 4).findViewById(R.id.modify_text_view).performClick();
        assertEquals("当前种植技术未审核请等待审核再进行修改操作", message());
        // Deleting row 1 (record 505) keeps it in the store with status -3, and the list drops it
        // to 5 rows.
        row(list, 1).findViewById(R.id.delete_text_view).performClick();
        assertEquals("是否删除种植技术？（删除后不能恢复）", message());
        confirm();
        App.waitFor(() -> rows(list) == 5);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(-3, app.server.store.byId("plotInfos", "505").get("status").getAsInt());
    }

    @Test
    public void fieldPerformanceTakesTheTickedRecordsOfPlantRecord() {
        login(FARMER);
        AddDemonstrationFarmsDetailsActivity details = openFarm("丰穗958玉米种子示范田", 2);
        details.findViewById(R.id.three_radio_button).performClick();
        View performance = tab(details, DemonstrationFarmsManifestationFragment.class).getView();
        RecyclerView list = performance.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 2);

        performance.findViewById(R.id.add_tech_layout).performClick();
        AddPlantPerformanceActivity add = App.next(details, AddPlantPerformanceActivity.class);
        // Month 7 is zero-based, so the record is stored under August (08).
        pickDate(add, R.id.choose_time_text_view, 2024, 7, 30);
        // Publishing with a date but no record fields is refused.
        add.findViewById(R.id.publish_button).performClick();
        assertEquals("请填写记录内容！", ShadowToast.getTextOfLatestToast());
        // The names screen lists 6 names, and tapping item 1 ticks one. A name already listed is
        // refused, while a new one is added and ticked, giving 7 items.
        add.findViewById(R.id.add_record_before_text_view).performClick();
        PlantRecordActivity record = App.next(add, PlantRecordActivity.class);
        RecyclerView names = record.findViewById(R.id.record_recycler_view);
        App.waitFor(() -> items(names) == 6);
        at(names, 1).performClick();
        type(record, R.id.customize_edit_text, "株高");
        record.findViewById(R.id.add_text_view).performClick();
        assertEquals("内容已存在", ShadowToast.getTextOfLatestToast());
        type(record, R.id.customize_edit_text, "穗粒数");
        record.findViewById(R.id.add_text_view).performClick();
        assertEquals(7, items(names));
        record.findViewById(R.id.confirm_button).performClick();
        returnResult(add, record);

        // Each ticked name comes back as one input row, in list order, with the new name last.
        RecyclerView fields = add.findViewById(R.id.record_recycler_view);
        assertEquals(2, items(fields));
        assertEquals("穗粒数", text(at(fields, 1), R.id.record_name_text_view));
        ((EditText) at(fields, 0).findViewById(R.id.detail_edit_text)).setText("280厘米");
        // Publishing while any row is still empty is refused.
        add.findViewById(R.id.publish_button).performClick();
        assertEquals("请补充完整记录内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) at(fields, 1).findViewById(R.id.detail_edit_text)).setText("560粒");
        add.findViewById(R.id.publish_button).performClick();
        App.waitFor(add::isFinishing);
        JsonObject added = app.server.store.first("plotInfos", i -> "2024-08-30".equals(i.get("recordTime").getAsString()));
        // Field performance is stored with type 2, and its values are the name/value pairs in row
        // order.
        assertEquals(2, added.get("type").getAsInt());
        assertEquals("[{\"paramName\":\"株高\",\"paramValue\":\"280厘米\"},{\"paramName\":\"穗粒数\",\"paramValue\":\"560粒\"}]",
                added.getAsJsonArray("values").toString());
        returnResult(details, add);
        App.waitFor(() -> rows(list) == 3);
        assertEquals("2024-08-30", text(row(list, 0), R.id.show_time));
    }

    @Test
    public void commentsOnRecordsAreWrittenAndTheirOwnDeleted() {
        login(EXPERT);
        AddDemonstrationFarmsDetailsActivity details = openFarm("丰穗335玉米种子示范田", 0);
        details.findViewById(R.id.two_radio_button).performClick();
        RecyclerView plants = tab(details, DemonstrationFarmsPlantFragment.class).getView().findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(plants) == 1);
        // The plant record's comment screen starts with no rows and a count of (0).
        row(plants, 0).findViewById(R.id.comment_image_view).performClick();
        PlantDetailCommentActivity comments = App.next(details, PlantDetailCommentActivity.class);
        RecyclerView list = comments.findViewById(R.id.comment_recycler_view_view);
        App.waitFor(() -> rows(list) == 0);
        assertEquals("播种", text(comments, R.id.title_text_view));
        assertEquals("(0)", text(comments, R.id.count_text_view));

        comments.findViewById(R.id.write_comment_text_view).performClick();
        WriteCommentActivity write = App.next(comments, WriteCommentActivity.class);
        // Publishing empty text is refused before any request is made.
        write.findViewById(R.id.publish_text_view).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        type(write, R.id.write_comment_edit_text, "免耕播种省工省时。");
        write.findViewById(R.id.publish_text_view).performClick();
        App.waitFor(write::isFinishing);
        // The new comment shows only after the result is handed back, listed under the expert's
        // name.
        returnResult(comments, write);
        App.waitFor(() -> rows(list) == 1);
        assertEquals("(1)", text(comments, R.id.count_text_view));
        assertEquals("李专家", text(row(list, 0), R.id.name_text_view));
        assertEquals("免耕播种省工省时。", text(row(list, 0), R.id.comment_text_view));
        // A long press on one's own comment offers a delete, which removes every comment on record
        // 541.
        row(list, 0).performLongClick();
        confirm();
        App.waitFor(() -> rows(list) == 0);
        assertEquals(0, app.server.store.where("plotComments", c -> "541".equals(c.get("infoId").getAsString())).size());

        details.findViewById(R.id.three_radio_button).performClick();
        RecyclerView shows = tab(details, DemonstrationFarmsManifestationFragment.class).getView().findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(shows) == 1);
        row(shows, 0).findViewById(R.id.farm_show_comment).performClick();
        PerformanceDetailCommentActivity others = App.next(details, PerformanceDetailCommentActivity.class);
        RecyclerView otherList = others.findViewById(R.id.comment_recycler_view_view);
        App.waitFor(() -> rows(otherList) == 1);
        assertEquals("张三", text(row(otherList, 0), R.id.name_text_view));
        // A long press on another account's comment opens no dialog, so the latest dialog is still
        // the one from before.
        Dialog before = ShadowDialog.getLatestDialog();
        row(otherList, 0).performLongClick();
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFarmerWithoutRealNameMayNotComment() {
        login(FARMER);
        AddDemonstrationFarmsDetailsActivity details = openFarm("丰穗958玉米种子示范田", 2);
        details.findViewById(R.id.three_radio_button).performClick();
        RecyclerView shows = tab(details, DemonstrationFarmsManifestationFragment.class).getView().findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(shows) == 2);
        row(shows, 1).findViewById(R.id.farm_show_comment).performClick();
        PerformanceDetailCommentActivity comments = App.next(details, PerformanceDetailCommentActivity.class);
        RecyclerView list = comments.findViewById(R.id.comment_recycler_view_view);
        App.waitFor(() -> rows(list) == 1);
        assertEquals("(1)", text(comments, R.id.count_text_view));
        comments.findViewById(R.id.write_comment_text_view).performClick();
        // For an account without real-name authentication, writing a comment is refused with a
        // dialog rather than a toast.
        assertEquals("请先实名认证后再进行评论！", message());
    }

    @Test
    public void endingAFarmRecordsTheYieldAndMovesItToHistory() {
        login(FARMER);
        // Farm 106 at position 5 offers ending it: the end and delete rows show, submit is hidden,
        // and the buy icon is gone.
        AddDemonstrationFarmsDetailsActivity details = openFarm("中杂棉示范田", 5);
        View tab = tab(details, DemonstrationFarmsDetailsFragment.class).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.delete_over_layout).getVisibility());
        assertFalse(tab.findViewById(R.id.submit_layout).isShown());
        assertEquals(View.GONE, tab.findViewById(R.id.wanna_buy_image_view).getVisibility());
        App.touch(tab.findViewById(R.id.over_bottom_layout));
        assertEquals("是否结束示范田", message());
        confirm();
        // Confirming the end finishes the details screen and starts the termination screen.
        assertTrue(details.isFinishing());
        TerminateDemonstrationPlotActivity end = App.next(details, TerminateDemonstrationPlotActivity.class);
        end.findViewById(R.id.submit_button).performClick();
        // Submitting without an average yield is refused.
        assertEquals("请填写平均亩产量", ShadowToast.getTextOfLatestToast());
        type(end, R.id.yield_edit_text, "310");
        type(end, R.id.conclusion_edit_text, "吐絮集中，衣分高。");
        end.findViewById(R.id.submit_button).performClick();
        App.waitFor(end::isFinishing);
        assertEquals("示范田已结束", ShadowToast.getTextOfLatestToast());
        // Ending the farm stores status 9 and the yield as a number, then opens the details screen
        // again for the ended farm.
        assertEquals(9, farm("106").get("status").getAsInt());
        assertEquals(310, farm("106").get("yield").getAsInt());

        AddDemonstrationFarmsDetailsActivity ended = App.next(end, AddDemonstrationFarmsDetailsActivity.class);
        View endedTab = tab(ended, DemonstrationFarmsDetailsFragment.class).getView();
        // The reopened farm hides its edit and end actions and the add-record entry, while its one
        // plant record is still listed.
        assertEquals(View.GONE, endedTab.findViewById(R.id.modify_all_layout).getVisibility());
        assertFalse(endedTab.findViewById(R.id.over_bottom_layout).isShown());
        ended.findViewById(R.id.two_radio_button).performClick();
        View plant = tab(ended, DemonstrationFarmsPlantFragment.class).getView();
        assertEquals(View.GONE, plant.findViewById(R.id.add_tech_layout).getVisibility());
        App.waitFor(() -> rows(plant.findViewById(R.id.recycler_view)) == 1);
    }

    @Test
    public void plantGuideShowsItsSectionsAndOpensTheirEntries() {
        // The plant guide needs no sign-in.
        PlantGuideActivity guide = start(PlantGuideActivity.class);
        RecyclerView sections = guide.findViewById(R.id.recycler_view);
        // There are five items: four sections, each with its own inner list, followed by an
        // end-of-list text.
        App.waitFor(() -> items(sections) == 5);
        String[] titles = {"农业技术", "种植知识", "专家服务", "视频直播"};
        int[] counts = {3, 3, 2, 2};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(at(sections, i), R.id.text_view));
            assertEquals(counts[i], items(at(sections, i).findViewById(R.id.recycler_view)));
        }
        assertEquals(sections.getWidth(), at(sections, 0).getWidth()); // its articles' titles get the list's width
        assertEquals("已经到底啦,点击选项查看更多~", text(at(sections, 4), R.id.text_view));
        View expert = at(at(sections, 2).findViewById(R.id.recycler_view), 0);
        assertEquals("专家姓名:李专家", text(expert, R.id.expertName));
        assertEquals("擅长领域:玉米栽培与病虫害防治", text(expert, R.id.expertAcademicName));

        View article = at(at(sections, 0).findViewById(R.id.recycler_view), 0);
        assertEquals("玉米高产栽培技术要点", text(article, R.id.title));
        // An article opens the in-app browser, and its address carries the article id and
        // iswebview=1.
        article.performClick();
        Intent page = shadowOf(guide).getNextStartedActivity();
        assertEquals(TencentBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://service.agriportal.example/news/detail?articleId=1&iswebview=1", page.getStringExtra("url"));
        // The video entry opens the same browser with its own page, also flagged iswebview=1.
        guide.findViewById(R.id.layout_video).performClick();
        assertEquals("https://video.agriportal.example/index.html?iswebview=1",
                shadowOf(guide).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void chooseCategoryReturnsTheCropTheCropSearchFiltersBy() {
        // Search is started on its own here, with no farm screen behind it.
        SearchCropActivity search = start(SearchCropActivity.class);
        search.findViewById(R.id.add_field_text_view).performClick();
        ChooseCategoryActivity choose = App.next(search, ChooseCategoryActivity.class);
        RecyclerView categories = choose.findViewById(R.id.category_recycler_view);
        App.waitFor(() -> items(categories) == 3);
        // Category 2 holds two crops. Tapping the first puts crop_id "3001" on the result, as a
        // string, and the name then shows on the search screen.
        View vegetables = at(categories, 2);
        assertEquals("蔬菜", text(vegetables, R.id.title_text_view));
        RecyclerView crops = vegetables.findViewById(R.id.detail_recycler_view);
        assertEquals(2, items(crops));
        at(crops, 0).performClick();
        assertEquals("3001", shadowOf(choose).getResultIntent().getStringExtra("crop_id"));
        returnResult(search, choose);
        assertEquals("番茄", text(search, R.id.add_field_text_view));

        search.findViewById(R.id.determine_search_crop_goods).performClick();
        SeedBrandListActivity brands = App.next(search, SeedBrandListActivity.class);
        // The brand list receives the crop id under CATEGORY_ID_EXTRA and filters by it, so only
        // one brand matches.
        assertEquals("3001", brands.getIntent().getStringExtra(SeedBrandListActivity.CATEGORY_ID_EXTRA));
        RecyclerView list = brands.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 1);
        // Choosing a brand finishes the brand list. Once its reply reaches search, search finishes
        // too and returns brand_id 104, this time as an int.
        row(list, 0).performClick();
        returnResult(search, brands);
        assertTrue(search.isFinishing());
        assertEquals(104, shadowOf(search).getResultIntent().getIntExtra("brand_id", 0));
    }

    @Test
    public void myAgriculturalItemsShowTheirStatusAndDetail() {
        login(FARMER);
        MyAgriculturalActivity items = start(MyAgriculturalActivity.class);
        RecyclerView list = items.findViewById(R.id.recycler_view);
        // There are four items, one for each status, in this order.
        App.waitFor(() -> rows(list) == 4);
        String[] statuses = {"待审核", "已发布", "审核未通过", "已下线"};
        for (int i = 0; i < 4; i++) {
            assertEquals(statuses[i], text(row(list, i), R.id.status_text_view));
        }
        // The list shows prices with two decimals and a per-mu unit, joined by "~".
        assertEquals("8.00元/亩~12.00元/亩", text(row(list, 0), R.id.price_and_area_text_view));

        // Item 2 was rejected, so its detail screen shows the reason layout; its price range uses
        // a wider "～" format than the list.
        row(list, 2).performClick();
        MyAgriculturalDetailInfoActivity detail = App.next(items, MyAgriculturalDetailInfoActivity.class);
        App.waitFor(() -> "求租玉米收割机".equals(text(detail, R.id.title_text_view)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reason_layout).getVisibility());
        assertEquals("联系方式不完整", text(detail, R.id.reason_text_view));
        assertEquals("浏览量（3）", text(detail, R.id.see_num_text_view));
        assertEquals("90.00元/亩  ～   120.00元/亩", text(detail, R.id.min_price_area_text_view));
        assertEquals("2024-09-20 至 2024-10-20", text(detail, R.id.service_time_text_view));
        assertEquals("13800000000", text(detail, R.id.phone_text_view));
    }

    @Test
    public void askerSeesQuestionsByStatusAndRatesAFinishedAnswer() {
        login(FARMER);
        MyIssueActivity menu = start(MyIssueActivity.class);
        // The daihuida_layout entry is hidden for an account that is not an expert.
        assertEquals(View.GONE, menu.findViewById(R.id.daihuida_layout).getVisibility());
        // Each status entry opens the same list screen with its own filter: 1 question rejected, 3
        // pending and 2 answered.
        menu.findViewById(R.id.shenhe_layout).performClick();
        MyIssueDetailInfoActivity rejected = App.next(menu, MyIssueDetailInfoActivity.class);
        assertEquals("审核未通过问题", text(rejected, R.id.title_text_view));
        App.waitFor(() -> rows(rejected.findViewById(R.id.recycler_view)) == 1);
        menu.findViewById(R.id.daihuifu_layout).performClick();
        MyIssueDetailInfoActivity pending = App.next(menu, MyIssueDetailInfoActivity.class);
        App.waitFor(() -> rows(pending.findViewById(R.id.recycler_view)) == 3);

        menu.findViewById(R.id.yihuifu_layout).performClick();
        MyIssueDetailInfoActivity answered = App.next(menu, MyIssueDetailInfoActivity.class);
        RecyclerView list = answered.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 2);
        assertEquals("【问题】玉米螟如何防治", text(row(list, 0), R.id.content_text_view));
        // An answered question opens with its rating controls showing.
        row(list, 0).performClick();
        MyIssuedetailActivity question = App.next(answered, MyIssuedetailActivity.class);
        App.waitFor(() -> "【标题】玉米螟如何防治".equals(text(question, R.id.title_text_view)));
        assertEquals("【回答】大喇叭口期用氯虫苯甲酰胺喷雾或撒施颗粒剂。", text(question, R.id.expert_answer_text_view));
        assertEquals(View.VISIBLE, question.findViewById(R.id.ex_question_pjll).getVisibility());
        // The two taps set the assessment and the attitude. After OK, the store holds assessment 2
        // and replyAttitude "4", the matching labels show, and the rating controls hide.
        question.findViewById(R.id.com_Button_zhong).performClick();
        question.findViewById(R.id.com_Button_good).performClick();
        question.findViewById(R.id.my_question_okbtn).performClick();
        App.waitFor(() -> "中评".equals(text(question, R.id.ping_jia_text_view)));
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("满意", text(question, R.id.manyidu_text_view));
        assertEquals(View.GONE, question.findViewById(R.id.ex_question_pjll).getVisibility());
        JsonObject stored = app.server.store.byId("questions", "304");
        assertEquals(2, stored.get("assessment").getAsInt());
        assertEquals("4", stored.get("replyAttitude").getAsString());
    }

    @Test
    public void anExpertAnswersAWaitingQuestion() {
        login(EXPERT);
        MyIssueActivity menu = start(MyIssueActivity.class);
        // For the expert, the daihuida_layout entry shows, and one question is waiting behind it.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.daihuida_layout).getVisibility());
        menu.findViewById(R.id.daihuida_layout).performClick();
        ExpertIssueDetailInfoActivity waiting = App.next(menu, ExpertIssueDetailInfoActivity.class);
        RecyclerView list = waiting.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 1);
        row(list, 0).performClick();
        MyIssuedetailActivity question = App.next(waiting, MyIssuedetailActivity.class);
        App.waitFor(() -> "【标题】小麦播种量多少合适".equals(text(question, R.id.title_text_view)));
        assertEquals(View.VISIBLE, question.findViewById(R.id.my_quest_huidall).getVisibility());
        // OK with an empty answer is refused.
        question.findViewById(R.id.my_question_okbtn).performClick();
        assertEquals("回答不能为空！", ShadowToast.getTextOfLatestToast());
        type(question, R.id.my_quest_huidaet, "每亩播种12-15公斤，晚播适当增加。");
        // A sent answer hides the input, shows the answer with its prefix, and sets question 302
        // to status 4.
        question.findViewById(R.id.my_question_okbtn).performClick();
        App.waitFor(() -> question.findViewById(R.id.my_quest_huidall).getVisibility() == View.GONE);
        assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("【回答】每亩播种12-15公斤，晚播适当增加。", text(question, R.id.expert_answer_text_view));
        assertEquals(4, app.server.store.byId("questions", "302").get("status").getAsInt());

        menu.findViewById(R.id.yihuida_layout).performClick();
        ExpertIssueDetailInfoActivity answered = App.next(menu, ExpertIssueDetailInfoActivity.class);
        // The answered list then holds 4 questions, counting the one just answered.
        App.waitFor(() -> rows(answered.findViewById(R.id.recycler_view)) == 4);
    }

    @Test
    public void editingARejectedFarmKeepsItsPhotoAndPosition() {
        login(FARMER);
        // Farm 104 at position 3 was rejected and can be edited.
        AddDemonstrationFarmsDetailsActivity details = openFarm("丰穗335玉米种子示范田", 3);
        App.touch(tab(details, DemonstrationFarmsDetailsFragment.class).getView().findViewById(R.id.modify_layout));
        AddDemonstrationFarmsActivity edit = App.next(details, AddDemonstrationFarmsActivity.class);
        assertEquals("修改示范田", text(edit, R.id.page_title_text_view));
        assertEquals("2024年 5月播", text(edit, R.id.season_text_view));
        // The crop cannot be changed while editing.
        assertTrue(!edit.findViewById(R.id.input_category_text_view).isEnabled());
        // A non-numeric area is refused once "next" is tapped.
        type(edit, R.id.input_area_edit_text, "abc");
        edit.findViewById(R.id.next_text_view).performClick();
        App.waitFor(() -> "请输入正确的面积".equals(ShadowToast.getTextOfLatestToast()));
        type(edit, R.id.input_area_edit_text, "30");
        edit.findViewById(R.id.next_text_view).performClick();
        App.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        AddDemonstrationFarmsPhotoActivity photo = App.next(edit, AddDemonstrationFarmsPhotoActivity.class);
        assertEquals("修改示范田图片", text(photo, R.id.page_title_text_view));
        // With no new photo picked, "next" keeps the stored image path.
        photo.findViewById(R.id.next_text_view).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        App.waitFor(() -> !loading.isShowing()); // the kept photo is not uploaded again: that upload fails and ends
        AddDemonstrationFarmsPositionsActivity position = App.next(photo, AddDemonstrationFarmsPositionsActivity.class);
        assertEquals("删除当前位置", text(position, R.id.add_position_button));
        // Saving the positions finishes all three edit screens and the detail tab reloads. The
        // reload can attach a new fragment, so the last attached details fragment is the one read.
        position.findViewById(R.id.save_button).performClick();
        assertTrue(position.isFinishing() && photo.isFinishing() && edit.isFinishing());
        App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the detail screen reloads the farm
        assertEquals("30", text(details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DemonstrationFarmsDetailsFragment && f.isAdded()).reduce((a, b) -> b).get().getView(), R.id.area_text_view));
        JsonObject stored = farm("104");
        assertEquals("30", stored.get("area").getAsString());
        assertEquals("plots/104/1.jpg", stored.get("img").getAsString());
        // The image path is kept as it was, and the farm's status becomes -2.
        assertEquals(-2, stored.get("status").getAsInt());
    }

    @Test
    public void offlineClosedAndEndedFarmsGateTheirTabsAndRecords() {
        login(FARMER);
        AddDemonstrationFarmsDetailsActivity offline = openFarm("丰穗958玉米种子示范田", 4);
        offline.findViewById(R.id.three_radio_button).performClick();
        // The farm at position 4 is offline, so opening its third tab answers with a message.
        assertEquals("该示范田已被商家下线，如想继续使用请修改信息或重新提交", message());

        AddDemonstrationFarmsDetailsActivity closed = openFarm("津优黄瓜示范田", 7);
        // Farm 108 is closed, so adding plant records is refused; its delete row removes it from
        // the store and finishes the screen.
        closed.findViewById(R.id.two_radio_button).performClick();
        tab(closed, DemonstrationFarmsPlantFragment.class).getView().findViewById(R.id.add_tech_layout).performClick();
        assertEquals("当前示范田已关闭无法添加种植技术", message());
        View detail = tab(closed, DemonstrationFarmsDetailsFragment.class).getView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.delete_one_line_layout).getVisibility());
        App.touch(detail.findViewById(R.id.delete_one_line_layout));
        assertEquals("是否删除示范田？（删除后不能恢复）", message());
        confirm();
        App.waitFor(closed::isFinishing);
        assertEquals(null, farm("108"));

        MyDemonstrationFarmsActivity farms = start(MyDemonstrationFarmsActivity.class);
        // Ended farms appear in the history list, and here the whole row opens one.
        farms.findViewById(R.id.page_title_text_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.old_demonstration_farms_text_view).performClick();
        RecyclerView list = farms.findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 2);
        row(list, 0).performClick();
        AddDemonstrationFarmsDetailsActivity ended = App.next(farms, AddDemonstrationFarmsDetailsActivity.class);
        App.waitFor(() -> ended.getSupportFragmentManager().getFragments().size() >= 2);
        ended.findViewById(R.id.two_radio_button).performClick();
        RecyclerView plants = tab(ended, DemonstrationFarmsPlantFragment.class).getView().findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(plants) == 1);
        // On an ended farm the edit control is invisible but still takes clicks, which answer with
        // a message.
        assertEquals(View.INVISIBLE, row(plants, 0).findViewById(R.id.modify_text_view).getVisibility());
        row(plants, 0).findViewById(R.id.modify_text_view).performClick();
        assertEquals("当前示范田已结束不能再进行修改操作", message());
    }

    @Test
    public void editingFieldPerformanceReopensPlantRecordWithItsRecordsTicked() {
        login(FARMER);
        AddDemonstrationFarmsDetailsActivity details = openFarm("丰穗958玉米种子示范田", 2);
        details.findViewById(R.id.three_radio_button).performClick();
        RecyclerView list = tab(details, DemonstrationFarmsManifestationFragment.class).getView().findViewById(R.id.recycler_view);
        App.waitFor(() -> rows(list) == 2);
        // Row 0 is record 512, which opens with two value rows.
        row(list, 0).findViewById(R.id.farm_modified).performClick();
        AddPlantPerformanceActivity edit = App.next(details, AddPlantPerformanceActivity.class);
        assertEquals("修改田间表现", text(edit, R.id.page_title_text_view));
        RecyclerView fields = edit.findViewById(R.id.record_recycler_view);
        assertEquals(2, items(fields));
        // The names screen opens again with the record's names ticked. Tapping item 3 unticks one,
        // so one field is left, keeping the value already stored for it.
        edit.findViewById(R.id.add_record_after_text_view).performClick();
        PlantRecordActivity record = App.next(edit, PlantRecordActivity.class);
        RecyclerView names = record.findViewById(R.id.record_recycler_view);
        App.waitFor(() -> items(names) == 6);
        at(names, 3).performClick();
        record.findViewById(R.id.confirm_button).performClick();
        returnResult(edit, record);
        assertEquals(1, items(fields));
        assertEquals("株高", text(at(fields, 0), R.id.record_name_text_view));
        assertEquals("260厘米", text(at(fields, 0), R.id.detail_edit_text));
        // Saving rewrites the record's values with only the remaining pair.
        edit.findViewById(R.id.save_button).performClick();
        App.waitFor(edit::isFinishing);
        assertEquals("[{\"paramName\":\"株高\",\"paramValue\":\"260厘米\"}]",
                app.server.store.byId("plotInfos", "512").getAsJsonArray("values").toString());
    }
}
