// Stand-in for the com.bigkoo.convenientbanner library: a click on a page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
