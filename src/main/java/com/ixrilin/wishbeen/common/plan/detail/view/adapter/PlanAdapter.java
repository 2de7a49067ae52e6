/*
 * Lets callers read a row object from an adapter by position.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.adapter;

public interface PlanAdapter {
    Object getItem(int position);
}
