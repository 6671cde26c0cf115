/*
 * Sends analytics events through MobclickAgent.onEvent. Each method passes the given Context and
 * one fixed event ID string, and the method's name always matches that string exactly. The class
 * holds no state and needs no setup order of its own, so a caller only has to invoke the method
 * for the event it wants recorded.
 */
package commons;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Every member is static; nothing here is instantiated.
 */
public class Tongji {
	/**
	 * The event ID is a literal copy of the method name, so renaming one without the other sends a
	 * different ID.
	 */
	public static void sr_01_01_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_01_01_01");
	}
	
	public static void sr_01_02_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_02_01_01");
	}

	public static void sr_01_02_02_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_02_02_01");
	}
	
	public static void sr_01_02_03_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_02_03_01");
	}
	
	public static void sr_01_03_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_03_01_01");
	}
	
	public static void sr_01_03_02_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_03_02_01");
	}

	public static void sr_01_03_03_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_03_03_01");
	}
	
	public static void sr_01_04_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_04_01_01");
	}
	
	public static void sr_01_05_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_05_01_01");
	}
	
	public static void sr_01_05_02_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_05_02_01");
	}
	
	/**
	 * Like every method here, this one forwards its own name as the event ID unchanged, even
	 * though its last group differs from most.
	 */
	public static void sr_01_06_01_02(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_06_01_02");
	}
	
	public static void sr_01_06_02_02(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_06_02_02");
	}
	
	public static void sr_01_07_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_07_01_01");
	}
	
	public static void sr_01_08_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_08_01_01");
	}
	
	public static void sr_01_09_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sr_01_09_01_01");
	}
	
	public static void sh_01_04_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sh_01_04_01_01");
	}
	
	public static void sh_01_04_02_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sh_01_04_02_01");
	}
	
	public static void sh_01_05_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sh_01_05_01_01");
	}
	
	public static void sh_01_06_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "sh_01_06_01_01");
	}

	/**
	 * The methods are grouped by their leading letters only in source order; calling one has no
	 * effect on any other.
	 */
	public static void tg_02_01_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "tg_02_01_01_01");
	}	
	
	public static void tg_02_02_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "tg_02_02_01_01");
	}
	
	public static void tg_02_03_02_01(Context pContext){
		MobclickAgent.onEvent(pContext, "tg_02_03_02_01");
	}
	
	public static void tg_02_04_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "tg_02_04_01_01");
	}
	
	public static void tg_02_05_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "tg_02_05_01_01");
	}
	
	public static void dq_03_03_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "dq_03_03_01_01");
	}
	
	public static void ss_04_01_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "ss_04_01_01_01");
	}
	
	/**
	 * Its final number group differs from its neighbours, but it is still sent as written, with no
	 * parsing or checking.
	 */
	public static void ss_04_02_01_03(Context pContext){
		MobclickAgent.onEvent(pContext, "ss_04_02_01_03");
	}
	public static void ss_04_02_02_01(Context pContext){
		MobclickAgent.onEvent(pContext, "ss_04_02_02_01");
	}
	
	public static void ss_04_02_03_01(Context pContext){
		MobclickAgent.onEvent(pContext, "ss_04_02_03_01");
	}
	public static void ss_04_02_04_01(Context pContext){
		MobclickAgent.onEvent(pContext, "ss_04_02_04_01");
	}
	
	public static void ss_04_03_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "ss_04_03_01_01");
	}
	
	public static void fl_05_01_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "fl_05_01_01_01");
	}
	
	public static void fl_05_01_02_01(Context pContext){
		MobclickAgent.onEvent(pContext, "fl_05_01_02_01");
	}
	
	public static void fx_07_01_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "fx_07_01_01_01");
	}
	
	public static void xx_08_01_01_01(Context pContext){
		MobclickAgent.onEvent(pContext, "xx_08_01_01_01");
	}
	
	/**
	 * Breaks the naming pattern of the others but forwards its name as the event ID in the same
	 * way.
	 */
	public static void AppStart(Context pContext){
		MobclickAgent.onEvent(pContext, "AppStart"); 
	}
	
	/**
	 * Only the event name is sent; no details of the crash are passed on.
	 */
	public static void AppCrash(Context pContext){
		MobclickAgent.onEvent(pContext, "AppCrash"); 
	}
}
