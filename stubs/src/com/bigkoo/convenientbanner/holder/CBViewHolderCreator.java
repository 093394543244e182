// Stand-in for the com.bigkoo.convenientbanner library: makes the holder of each page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
