/*
 * Drives AddOrderActivity under Robolectric. A three-column grid of picked images ends with an add
 * cell that starts an ACTION_GET_CONTENT picker, picker results replace the image list, and delete
 * buttons remove single images. The add cell hides at the maximum, and a read-only adapter drops
 * both the add cell and the delete buttons. It also checks the unit dialogs, the back button and
 * the logging of permission results.
 */
package zenvivio.app.ui.addorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zenvivio.app.R;

@RunWith(RobolectricTestRunner.class)
public class AddOrderActivityTest {
    private AddOrderActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
        grid = activity.findViewById(R.id.recycler_view);
    }

    /**
     * Idling first lets pending adapter changes lay out, since findViewHolderForAdapterPosition is
     * null for a position that is not laid out.
     */
    private View cell(int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps the add cell and answers the picker with the given result. */
    private void pick(int resultCode, Intent result) {
        // The add cell sits at the last position, after the images.
        cell(grid.getAdapter().getItemCount() - 1, R.id.ibt_upload).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals(1, started.requestCode);
        // receiveResult hands the picker's result to the activity's onActivityResult with request
        // code 1.
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
    }

    private static Intent picked(String... paths) {
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.parse("file://" + paths[0]));
        for (int i = 1; i < paths.length; i++) {
            clip.addItem(new ClipData.Item(Uri.parse("file://" + paths[i])));
        }
        result.setClipData(clip);
        return result;
    }

    @Test
    public void opensWithTitleAndOnlyTheAddCell() {
        assertEquals("我要卖货", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(cell(0, R.id.ibt_upload).isShown());
    }

    @Test
    public void pickedPhotosReplaceTheGridAndDeleteTakesOneOut() {
        // The second pick replaces the first instead of adding to it, so the three cells are two
        // images plus the add cell.
        pick(Activity.RESULT_OK, picked("/sdcard/old.jpg"));
        pick(Activity.RESULT_OK, picked("/sdcard/a.jpg", "/sdcard/b.jpg"));
        // ReflectionHelpers reads the private list, and the same list object is checked after the
        // delete, so the activity changes it in place.
        List<String> images = ReflectionHelpers.getField(activity, "mSelectList");
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), images);
        assertEquals(3, grid.getAdapter().getItemCount());

        // Deleting cell 0 removes a.jpg, and the grid drops to one image plus the add cell.
        cell(0, R.id.ibt_del).performClick();
        assertEquals(Arrays.asList("/sdcard/b.jpg"), images);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void cancelledOrEmptyPickKeepsTheImages() {
        pick(Activity.RESULT_OK, picked("/sdcard/a.jpg"));
        // A cancelled result and an OK result with no ClipData both leave the one image, so the
        // grid keeps two cells.
        pick(Activity.RESULT_CANCELED, null);
        pick(Activity.RESULT_OK, new Intent());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void addCellAtMaxNumIsHiddenAndToasts() {
        // DEFAULT_MAX_NUM paths fill the grid, and the toast text names 9.
        String[] nine = new String[PublicAddImageAdapter.DEFAULT_MAX_NUM];
        for (int i = 0; i < nine.length; i++) {
            nine[i] = "/sdcard/" + i + ".jpg";
        }
        pick(Activity.RESULT_OK, picked(nine));
        // At the maximum the add cell still exists at position DEFAULT_MAX_NUM but is not shown,
        // and a click on it shows a toast instead of opening the picker.
        View add = cell(nine.length, R.id.ibt_upload);
        assertFalse(add.isShown());
        add.performClick();
        assertEquals("最多只能上传9张", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void readOnlyGridHasNoAddCellNorDeleteButtonsAndPassesImageTaps() {
        pick(Activity.RESULT_OK, picked("/sdcard/a.jpg", "/sdcard/b.jpg"));
        PublicAddImageAdapter adapter = (PublicAddImageAdapter) grid.getAdapter();
        // With editing disabled, the count is the images alone, two, and the delete buttons are
        // hidden.
        adapter.setEnable(false);
        assertEquals(2, adapter.getItemCount());
        assertFalse(cell(1, R.id.ibt_del).isShown());

        List<Integer> taps = new ArrayList<>();
        adapter.setOnPhotoAddListener(new PublicAddImageAdapter.OnPhotoAddListener() {
            @Override public void onPhotoAdd() { }
            @Override public void onItemClick(int position) { taps.add(position); }
        });
        // A tap on an image cell reaches onItemClick with its adapter position.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList(1), taps);
    }

    @Test
    public void unitTapsShowTheirUnitsAndAUnitTapClosesTheDialog() {
        // Each unit view opens a dialog fragment tagged pricelist, holding four units whose first
        // entry differs between the two views.
        for (int id : new int[] {R.id.tv_price_unit, R.id.tv_weight_unit}) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog =
                    (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pricelist");
            ListView units = ((AlertDialog) dialog.getDialog()).getListView();
            assertEquals(id == R.id.tv_price_unit ? "元/吨" : "吨", units.getAdapter().getItem(0));
            assertEquals(4, units.getAdapter().getCount());

            // Tapping a unit dismisses the dialog and, after the looper idles, removes the
            // fragment too.
            units.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
            assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("pricelist"));
        }
    }

    @Test
    public void backFinishes() {
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestPermissionAsksForStorageAndLogsTheResult() {
        activity.requestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(AddOrderActivity.REQUEST_PERMISSION_CODE, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);

        // Results are logged under the MainActivity tag, one line per permission in order with its
        // grant value, where 0 is granted and -1 is denied.
        activity.onRequestPermissionsResult(100, storage, new int[] {0, -1});
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("申请的权限为：" + storage[0] + ",申请结果：0",
                "申请的权限为：" + storage[1] + ",申请结果：-1"), logged);
    }
}
