/*
 * Lets the user edit the source name and source URL of one image of a spot and save the change to
 * the server. The spot arrives as JSON text and the image index as an int in the launching Intent;
 * the chosen image node is edited in place inside the spot's image array. After the confirmed
 * request succeeds, the screen copies the images into spotTmpImages, broadcasts the updated spot
 * and closes.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InputImageSourceActivity extends BaseActivity {

    public ObjectNode mNodeSpot;
    /**
     * Points into mNodeSpot's spotImages array, so writes to it change the array that save sends.
     */
    public ObjectNode mNodeImage;

    public int imageIdx;

    public EditText mEditSourceName;
    public EditText mEditUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_input_image_source);

        setActionBar();

        Intent intent = getIntent();
        String jsonSpot = intent.getStringExtra("jsonSpot");
        // The Intent must carry spot JSON whose spotImages array has an entry at imageIdx.
        imageIdx = intent.getIntExtra("imageIdx", -1);

        mNodeSpot = (ObjectNode) JsonUtils.stringToJsonNode(jsonSpot);
        mNodeImage = (ObjectNode) mNodeSpot.get("spotImages").get(imageIdx);

        // path with asText turns a missing field into blank text instead of failing, so the inputs
        // simply start blank.
        String sourceName = mNodeImage.path("sourceName").asText();
        String source = mNodeImage.path("source").asText();

        mEditSourceName = findViewById(R.id.edit_source_name);
        mEditUrl = findViewById(R.id.edit_url);

        mEditSourceName.setText(sourceName);
        mEditUrl.setText(source);
    }

    private void setActionBar() {
        WishBeenDefaultActionBar defaultActionBar = setDefaultTopActionBar(false);
        defaultActionBar.showLeftBackBtn();
        defaultActionBar.showTitle(R.string.title_input_image_source);
        defaultActionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.enableKey())
                    return;

                save();
            }
        });
    }

    private void save() {

        // Saving is refused only when both fields are blank after trimming; one filled field is
        // enough, and the untrimmed text is what gets stored.
        if (mEditSourceName.getText().toString().trim().isEmpty()
                && mEditUrl.getText().toString().trim().isEmpty()) {
            dialogs.showSimpleDialog(R.string.message_060);
            return;
        }

        dialogs.showConfirmDialog(R.string.message_059, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {

                // The image node already sits inside this array, so after the two puts the whole
                // array, edit included, goes to the server along with the spot's _id.
                ArrayNode nodeSpotImages = (ArrayNode) mNodeSpot.get("spotImages");
                mNodeImage.put("sourceName", mEditSourceName.getText().toString());
                mNodeImage.put("source", mEditUrl.getText().toString());

                Map<UUID, Object> params = new HashMap<>();
                params.put(SpotRequester.ImageModification.PARAM_SPOT_ID, mNodeSpot.get("_id").asText());
                params.put(SpotRequester.ImageModification.PARAM_SPOT_IMAGES, nodeSpotImages);

                SpotRequester.ImageModification modification = new SpotRequester.ImageModification(getBaseActivity(), params);
                modification.req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        // The current images, edit included, are added to a new array object
                        // stored as spotTmpImages, so that field is not the same array object as
                        // spotImages.
                        ArrayNode arrNodeImages = (ArrayNode) mNodeSpot.get("spotImages");
                        ArrayNode copyNodeImages = new ObjectMapper().createArrayNode();
                        copyNodeImages.addAll(arrNodeImages);

                        mNodeSpot.put("spotTmpImages", copyNodeImages);

                        // Listeners receive the whole updated spot as an UPDATE before the screen
                        // closes.
                        BroadcastHandler.sendSpotUpdated(InputImageSourceActivity.this, mNodeSpot, -1, BroadcastHandler.CRUDCommand.UPDATE);

                        finish();
                    }
                });

            }
        });
    }

}
