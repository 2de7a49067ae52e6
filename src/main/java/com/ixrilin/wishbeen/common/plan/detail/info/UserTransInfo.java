/*
 * Builds a user-entered transport event from its list of legs. It takes the start from the first
 * leg's from and the end from the last leg's to. For each leg it collects the type, the memo and
 * the cost converted into the current currency. Memos that are not empty are joined into one
 * labelled text.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;

import java.util.ArrayList;

public class UserTransInfo extends EventInfo {

	public UserTransInfo(JsonNode node, int planDay, PlanInfo planInfo) {
		super(node, planDay, false, planInfo);
	}

	@Override
	public void setTransportInfo(JsonNode node) {
		// Requires a non-empty transportations array, because the first and last legs are read
		// without checks.
		this.transNode = node.get( "transportations" );
		this.transTypeList = new ArrayList<Integer>();
		this.transMemoList = new ArrayList<String>();
		int nodeSize = this.transNode.size();
		
		this.startLoc = this.transNode.get( 0 ).get( "from" ).asText();
		this.endLoc = this.transNode.get( nodeSize - 1 ).get( "to" ).asText();
		this.mDuration = node.path( "duration" ).asInt( 1 );
		this.memo = "";
		
		for (int i=0; i<nodeSize; i++) {
			int type = this.transNode.get( i ).get( "type" ).asInt();
			// 타입 99 는 8 로 바꾼다
			if( type == 99 ) {
				type = 8;
			}
			this.transTypeList.add( type );
			String cost = this.transNode.get( i ).get( "cost" ).get( "money" ).asText();
			int costType = this.transNode.get( i ).get( "cost" ).get( "moneyType" ).asInt();

			String memoTemp = this.transNode.get( i ).get( "memo" ).asText();
			// Non-empty memos are joined with line breaks, each prefixed by its type label: two
			// legs give "[label1] memo1\n[label2] memo2". Empty memos are still added to
			// transMemoList, so it stays index-aligned with transTypeList.
			if( memoTemp != null && !memoTemp.equals( "" ) ) {
				if (!this.memo.equals( "" )) {
					this.memo += "\n";
				}
				String transType = BaseWishBeenApplication.context.getResources().getString( Constants.STR_TRANS[type] );
				this.memo += "[" + transType + "] " + memoTemp;
			}
			this.transMemoList.add( memoTemp );

			double costTemp = Initializer.getInstance().currencies.getMoneyToInCurrentCurrency(cost, costType);
			this.cost += (int) (Math.round(costTemp));
		}
	}

}
