/*
 * Callback that receives the IddData of a tapped list item.
 */
package com.meltavex.passport;

import com.brirotix.proto.IddData;

public interface OnIddItemClickListener {
    public void onItemClick(IddData iddData);
}
