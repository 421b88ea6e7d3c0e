package com.hihonor.mms.ui;

/**
 * A page fragment outside the conversation screens; it shares everything with BaseComposeFragment.
 */
public class HwBaseFragment extends BaseComposeFragment {
}
