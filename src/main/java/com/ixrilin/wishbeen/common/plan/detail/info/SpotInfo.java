/*
 * Fills the inherited event fields for a spot event from its JSON. There are two cases: a linked
 * spot object, whose data it copies and enriches with event fields, or a bare entry typed in by
 * hand, which it tags with category 99. In both cases it then sets the user post count, a display
 * image and a cost total converted into the current currency.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.init.Initializer;

public class SpotInfo extends EventInfo {

    public SpotInfo(JsonNode node, int planDay, PlanInfo planInfo) {
        super(node, planDay, false, planInfo);
    }

    /**
     * In the linked case, the spot node is mutated: it takes on the event's type, the current memo
     * as description and any costs, then becomes mEventNode, so later readers see event and spot
     * data in one object.
     */
    @Override
    public void setNodeSpotInfo(JsonNode node) {
        ObjectNode spotNode = null;
        JsonNode spotImgsNode = null;
        JsonNode nSpot = node.get("spot");
        if (nSpot != null) {
            //plan info
            this.id = nSpot.get("_id").asText();
            // A missing or non-numeric cat1 yields 99, the same category given to hand-entered
            // spots.
            this.spotType = nSpot.get("cat1").asInt(99);
            this.categoryName = nSpot.path("category2Name").asText();
            this.spotName = nSpot.get("name").asText();

            spotNode = (ObjectNode) nSpot;
            spotNode.put("type", node.get("type"));
            spotNode.put("description", memo);
            if (node.get("costs") != null) {
                spotNode.put("costs", node.get("costs"));
            }
            this.mEventNode = spotNode;
            spotImgsNode = this.mEventNode.get("spotImages");

            // get spot info
            this.shortDesc = nSpot.path( "shortDesc" ).asText();
            // A missing duration counts as 1.
            this.mDuration = node.path( "duration" ).asInt( 1 );
            this.mLikeCount = nSpot.path( "likeCount" ).asInt( 0 );
            this.mTotalPostCount = nSpot.path( "noteCount" ).asInt( 0 );
            this.mWishCount = nSpot.path( "wishCount" ).asInt( 0 );
            this.mBeenCount = nSpot.path( "beenCount" ).asInt( 0 );
            this.mPopularity = nSpot.path( "popularity" ).asInt( 0 );
            
        } else {
            //temp spot(Direct Input Spot in AddPlanActivity)
            this.mEventNode = node; 
            spotName = node.get( "name" ).asText();
            spotImgsNode = node.get("spotImages");
            mDuration = node.path( "duration" ).asInt( 1 );
            
            // Tagging the hand-entered node with cat1 99 writes into the caller's event node.
            spotNode = (ObjectNode) node;
            spotNode.put("cat1", 99);
        }

        // my post
        if (node.path("notes").size() > 0) {
            mUserPostCount = node.path("notes").size();
        }
        
        // Uses the first spot image, or the default spot image when there are none.
        if (spotImgsNode == null || spotImgsNode.size() == 0) {
            nodeImage = Initializer.getInstance().defaultImages.get().get("spot");
            new ObjectMapper().createArrayNode().add(nodeImage);
        } else {
            nodeImage = spotImgsNode.get(0);
        }

        // Each cost entry is converted to the current currency, rounded and then added to cost.
        // For example, converted values of 1.4 and 2.6 add 1 and 3, making 4.
        costNode = node.get( "costs" );
        if (costNode != null) {
            for (int i=0; i<costNode.size(); i++) {
                String money = costNode.get(i).get("money").asText();
                int moneyType = costNode.get(i).get("moneyType").asInt();
                double costTemp = Initializer.getInstance().currencies.getMoneyToInCurrentCurrency(money, moneyType);
                this.cost += (int) (Math.round(costTemp));
            }
        }

        mPostNode = node.get( "notes" ); 
    }

}
