package base;

/**
 * 带Fragment的页面; BaseActivity已是support FragmentActivity, 这里不再加内容
 */
public class BaseFragmentActivity extends BaseActivity {
}
