/*
 * Shows the hotel room list held by HotelTools as a RecyclerView, with one card per room and then
 * a single trailing "add room" item. Each room is a Jackson ObjectNode with "adults", "children"
 * and "ages" fields. A card's buttons open a SelectableDialog of choices and write the pick
 * straight back into that shared node, then rebind only that item. Adding and deleting rooms go
 * through HotelTools and then refresh the whole list, because the positions and numbers of later
 * rooms shift. The activity given to the constructor supplies the strings and the dialogs.
 */
package com.ixrilin.wishbeen.common.hotel;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.Shorthand;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;

import java.util.ArrayList;

public class RoomInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes. getItemViewType returns one of them and onCreateViewHolder uses it to
     * choose which layout and holder to build.
     */
    final public static int ROOM_INFO_VIEW_HOLDER = 1;
    final public static int ADD_ROOM_VIEW_HOLDER = 2;

    /**
     * The activity passed to the constructor. The text helpers and all dialogs use it.
     */
    public BaseActivity mBaseActivity;

    public RoomInfoAdapter(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
    }

    /**
     * Label is the localized word, a space, then the count, so 2 gives "<adult> 2". The dialog
     * items and the bound button share this text.
     */
    public String getAdultsText(int adults) {
        return (new StringBuilder(100)).append(mBaseActivity.getResources().getString(R.string.adult)).append(" ").append(adults).toString();
    }

    public String getChildrenText(int children) {
        return (new StringBuilder(100)).append(mBaseActivity.getResources().getString(R.string.children)).append(" ").append(children).toString();
    }

    /**
     * The number sits between two localized strings, with a space before it and none after, so 5
     * gives "<front_age> 5<age>".
     */
    public String getAgeText(int age) {
        return (new StringBuilder(100)).append(mBaseActivity.getResources().getString(R.string.front_age)).append(" ").append(age).append(mBaseActivity.getResources().getString(R.string.age)).toString();
    }

    /**
     * Holder for one room card. roomInfo is set on every bind to the room node this card currently
     * shows.
     */
    public class RoomInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView roomNumber;
        public LinearLayout personsLayout;
        public LinearLayout agesLayout;
        public Button adultsBtn;
        public Button childrenBtn;
        public Button deleteBtn;
        public Button age1Btn;
        public Button age2Btn;
        public Button age3Btn;
        public Button age4Btn;
        public Button ageBtns[];
        public ObjectNode roomInfo;

        public RoomInfoViewHolder(final View itemView) {
            super(itemView);
            this.roomNumber = itemView.findViewById(R.id.room_number);
            this.personsLayout = itemView.findViewById(R.id.persons_layout);
            this.agesLayout = itemView.findViewById(R.id.ages_layout);
            this.adultsBtn = itemView.findViewById(R.id.adults_btn);
            this.childrenBtn = itemView.findViewById(R.id.children_btn);
            this.deleteBtn = itemView.findViewById(R.id.delete_btn);
            this.age1Btn = itemView.findViewById(R.id.age1_btn);
            this.age2Btn = itemView.findViewById(R.id.age2_btn);
            this.age3Btn = itemView.findViewById(R.id.age3_btn);
            this.age4Btn = itemView.findViewById(R.id.age4_btn);
            // Gathers the four age buttons into an array so binding can loop by index, where
            // button i shows ages[i]. Four matches the children dialog's maximum.
            this.ageBtns = new Button[4];
            this.ageBtns[0] = age1Btn;
            this.ageBtns[1] = age2Btn;
            this.ageBtns[2] = age3Btn;
            this.ageBtns[3] = age4Btn;
        }

        /**
         * Offers ages 0 to 17 for the child at agePos in the room at pos. The pick is written into
         * that room's "ages" array and the card is rebound.
         */
        public void clickChildAge(int pos, final int agePos) {
            final ObjectNode room = (ObjectNode) HotelTools.getRooms().get(pos);
            final ArrayNode ages = (ArrayNode) room.get("ages");
            final ArrayList<SelectableDialog.SelectableDialogItem> items = new ArrayList<>();
            for (int ageI = 0; ageI <= 17; ++ageI) {
                SelectableDialog.SelectableDialogItem item = new SelectableDialog.SelectableDialogItem();
                item.setText(getAgeText(ageI));
                item.value = ageI;
                items.add(item);
            }
            SelectableDialog selectableDialog = new SelectableDialog(mBaseActivity);
            selectableDialog.setItems(items);
            selectableDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
                @Override
                public void onEvent(SelectableDialog.SelectableDialogItem obj) {
                    // The age is stored as text, so 7 becomes "7". Readers call asInt, which
                    // parses numeric text, so both text and int entries read back as numbers.
                    ages.set(agePos, new TextNode(String.valueOf((int) obj.value)));
                    updatedRoom(pos);
                }
            });
            // Preselects the child's current age so the dialog opens on it.
            selectableDialog.setSelectedDialogItem(selectableDialog.findDialogItemByValue(ages.get(agePos).asInt()));
            selectableDialog.show();
        }

        /**
         * Offers 1 to 30 adults. The pick is stored as an int under "adults" in the shared room
         * node.
         */
        public void clickNumberOfAdults(int pos) {
            final ObjectNode room = (ObjectNode) HotelTools.getRooms().get(pos);
            final ArrayList<SelectableDialog.SelectableDialogItem> items = new ArrayList<>();
            for (int i = 1; i <= 30; ++i) {
                SelectableDialog.SelectableDialogItem item = new SelectableDialog.SelectableDialogItem();
                item.setText(getAdultsText(i));
                item.value = i;
                items.add(item);
            }
            SelectableDialog selectableDialog = new SelectableDialog(mBaseActivity);
            selectableDialog.setItems(items);
            selectableDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
                @Override
                public void onEvent(SelectableDialog.SelectableDialogItem obj) {
                    int adults = (int) obj.value;
                    room.put("adults", adults);
                    updatedRoom(pos);
                }
            });
            selectableDialog.setSelectedDialogItem(selectableDialog.findDialogItemByValue(room.get("adults").asInt()));
            selectableDialog.show();
        }

        /**
         * Offers 0 to 4 children, matching the four age buttons on the card.
         */
        public void clickNumberOfChildren(int pos) {
            final ObjectNode room = (ObjectNode) HotelTools.getRooms().get(pos);
            final ArrayList<SelectableDialog.SelectableDialogItem> items = new ArrayList<>();
            for (int i = 0; i <= 4; ++i) {
                SelectableDialog.SelectableDialogItem item = new SelectableDialog.SelectableDialogItem();
                item.setText(getChildrenText(i));
                item.value = i;
                items.add(item);
            }
            SelectableDialog selectableDialog = new SelectableDialog(mBaseActivity);
            selectableDialog.setItems(items);
            selectableDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
                @Override
                public void onEvent(SelectableDialog.SelectableDialogItem obj) {
                    int children = (int) obj.value;
                    room.put("children", children);
                    // The ages array must be resized before the rebind, because binding shows one
                    // age button per element of "ages".
                    updateAges();
                    updatedRoom(pos);
                }
            });
            selectableDialog.setSelectedDialogItem(selectableDialog.findDialogItemByValue(room.get("children").asInt()));
            selectableDialog.show();
        }

        /**
         * Resizes the bound room's "ages" array to its children count. It keeps existing ages in
         * order and pads with 0. For example, going from 1 to 3 children with ages ["7"] gives
         * [7,0,0], and going from 3 to 1 with [7,0,5] gives [7]. Kept values are re-added as ints.
         */
        public void updateAges() {
            int numberOfChildren = this.roomInfo.get("children").asInt();
            ArrayNode ages = (ArrayNode) this.roomInfo.get("ages");
            int numberOfAges = ages.size();
            // When the counts already match, the array is left as it is, including any text
            // entries.
            if (numberOfChildren == numberOfAges) {
                return;
            }
            // The mapper is only used to create the new empty array node.
            ObjectMapper objectMapper = new ObjectMapper();
            ArrayNode newAges = objectMapper.createArrayNode();
            for (int i = 0; i < numberOfChildren; ++i) {
                if (i < numberOfAges) {
                    newAges.add(ages.get(i).asInt());
                } else {
                    newAges.add(0);
                }
            }
            this.roomInfo.put("ages", newAges);
        }
    }

    /**
     * Holder for the single trailing item that adds a room.
     */
    public class AddRoomViewHolder extends RecyclerView.ViewHolder {
        public Button addRoomBtn;

        public AddRoomViewHolder(View itemView) {
            super(itemView);
            this.addRoomBtn = itemView.findViewById(R.id.add_room_btn);
        }

        public void clickAddRoom() {
            // Allows at most 9 rooms. At 9 or more it shows a message and adds nothing.
            int numberOfMaxRooms = 9;
            if (numberOfMaxRooms <= HotelTools.getRooms().size()) {
                mBaseActivity.dialogs.showSimpleDialog(R.string.can_not_add_it_any_more);
                return;
            }
            HotelTools.addRoom();
            // A full refresh is needed because the add item moves down one slot.
            updatedRooms();
        }
    }

    public void updatedRooms() {
        notifyDataSetChanged();
    }

    public void updatedRoom(int pos) {
        notifyItemChanged(pos);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the add-room item, so with 0 rooms the list still shows the add
        // button.
        return HotelTools.getRooms().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Rooms fill positions 0 to size-1, and the slot at index size is the add item.
        if (position == HotelTools.getRooms().size()) {
            return ADD_ROOM_VIEW_HOLDER;
        }
        return ROOM_INFO_VIEW_HOLDER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArrayNode rooms = HotelTools.getRooms();
        // The add-room slot only needs its click listener. It has no room data to bind.
        if (position == rooms.size()) {
            final AddRoomViewHolder addRoomViewHolder = (AddRoomViewHolder) holder;
            addRoomViewHolder.addRoomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addRoomViewHolder.clickAddRoom();
                }
            });
            return;
        }
        ObjectNode room = (ObjectNode) rooms.get(position);
        final Resources resources = holder.itemView.getResources();
        StringBuilder roomNumberText = new StringBuilder(100);
        // Room numbers are 1-based with no space, so position 0 shows "<room>1".
        roomNumberText.append(resources.getString(R.string.room)).append(position + 1);
        int adultsN = room.get("adults").asInt();
        int childrenN = room.get("children").asInt();
        final RoomInfoViewHolder roomInfoViewHolder = (RoomInfoViewHolder) holder;
        roomInfoViewHolder.itemView.setClickable(false);
        // Stored so updateAges, called later from the children dialog, can reach this room's node.
        roomInfoViewHolder.roomInfo = room;
        roomInfoViewHolder.roomNumber.setText(roomNumberText);
        roomInfoViewHolder.adultsBtn.setText(getAdultsText(adultsN));
        // The listener captures this bind's position, and the dialog reads the room at that index
        // from HotelTools.
        roomInfoViewHolder.adultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomInfoViewHolder.clickNumberOfAdults(position);
            }
        });
        roomInfoViewHolder.childrenBtn.setText(getChildrenText(childrenN));
        roomInfoViewHolder.childrenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomInfoViewHolder.clickNumberOfChildren(position);
            }
        });
        roomInfoViewHolder.deleteBtn.setText(holder.itemView.getResources().getString(R.string._delete));
        // The ages row appears only when there are children. Inside it, buttons past the end of
        // "ages" are hidden, so 2 ages show the first two buttons and hide the last two.
        if (childrenN > 0) {
            ArrayNode ages = (ArrayNode) room.get("ages");
            for (int i = 0; i < roomInfoViewHolder.ageBtns.length; ++i) {
                Button button = roomInfoViewHolder.ageBtns[i];
                if (i < ages.size()) {
                    final int age = ages.get(i).asInt();
                    button.setText(getAgeText(age));
                    button.setVisibility(View.VISIBLE);
                    // The slot index is kept in the tag, and the click reads it back to know which
                    // age entry to edit.
                    button.setTag(i);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (int) v.getTag();
                            roomInfoViewHolder.clickChildAge(position, pos);
                        }
                    });
                } else {
                    button.setVisibility(View.GONE);
                }
            }
            roomInfoViewHolder.agesLayout.setVisibility(View.VISIBLE);
        } else {
            roomInfoViewHolder.agesLayout.setVisibility(View.GONE);
        }
        // The first room never gets a delete button, so this screen can delete only rooms at
        // position 1 and beyond.
        if (position == 0) {
            roomInfoViewHolder.deleteBtn.setVisibility(View.GONE);
        } else {
            roomInfoViewHolder.deleteBtn.setVisibility(View.VISIBLE);
            // After removal the whole list is refreshed, because every later room's position and
            // number change.
            roomInfoViewHolder.deleteBtn.setTag(position);
            roomInfoViewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    HotelTools.removeRoom(pos);
                    updatedRooms();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == ADD_ROOM_VIEW_HOLDER) {
            view = Shorthand.inflate(parent, R.layout.view_add_room, parent, false);
            return new AddRoomViewHolder(view);
        }
        view = Shorthand.inflate(parent, R.layout.view_room_info, parent, false);
        return new RoomInfoViewHolder(view);
    }
}
