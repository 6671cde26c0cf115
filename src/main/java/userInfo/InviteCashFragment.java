package userInfo;

import base.BaseFragment;

/**
 * 邀请返现页; CashStatusList只声明了这个类型, 还没有创建它
 */
public class InviteCashFragment extends BaseFragment {
}
