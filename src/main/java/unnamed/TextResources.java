/*
 * Supplies the game's fixed Chinese interface text: menu labels, prompts, battle messages, key
 * help and credits. Each getter builds a new String or array on every call, so a caller may change
 * a returned array without affecting later calls. Longer save and warning messages come pre-broken
 * into elements of at most nine characters.
 */
package unnamed;

import current.RPGMIDlet;

public final class TextResources
{

	/**
	 * Full-width digits are consecutive in Unicode, so digit d is (char)(zeroDigit + d); 7 gives
	 * '７'.
	 */
	public static char zeroDigit = '０';

	public static char[] getFullWidthDigits()
	{
		// The index equals the digit value 0..9; index 10 holds a full-width space.
		char[] str = {'０','１','２','３','４','５','６','７','８','９','　'};
		return str;
	}
	
	public static String getYesLabel()
	{
		String str = "是";
		return str;

	}

	public static String getNoLabel()
	{
		String str = "否";
		return str;

	}
	
	public static String getExitPrompt()
	{
		String str = "請按任意鍵離開";
		return str;
	}
	
	public static char[] getOwnedItemMessage()
	{
		char str[] = "您目前有/n項物品了".toCharArray();
		return str;
	}
	
	public static char[] getNoItemMessage()
	{
		char str[] = "您目前沒有這項物品".toCharArray();
		return str;
	}

	public static char[] getTooManyItemsMessage()
	{
		char str[] = "您這項物品太多了".toCharArray();
		return str;
	}

	public static char[] getNoMoneyMessage()
	{
		char str[] = "您沒有錢喔".toCharArray();
		return str;

	}
	
	public static String getSellConfirm()
	{
		String str = "是否要賣出";
		return str;

	}

	public static String getBuyConfirm()
	{
		String str = "是否要買入";
		return str;

	}
	
	public static String[] getVersionInfo()
	{
		// getAppProperty returns null if the attribute is absent, which yields "vnull". The
		// version is element 2 of ten.
		String version = "v" + RPGMIDlet.instance.getAppProperty("MIDlet-Version");
		String[] lines ={"","wap.gameportal.example",version,"","","","","","",""};
		return lines;
		
	}
	
	public static String[] getCreditsText()
	{
		// Empty strings separate the credit groups.
		String[] credits = {"手机访问下载","wap.gameportal.example","","首发台湾游戏","wap.gameportal.example",
								"","主企劃","王大同","","戰鬥協力", "張書海","","技術、專案管理",
								"何家豪","","視覺設計","周子安、趙美玲","孫佳穎、周文傑",
								"","音樂","郭雅婷","","主程式","吳建國、吳俊賢","",
								"測試人員","吳淑貞、張惠君","謝欣妤","","範例數位娛樂",
								"工作室","２００８","版權所有"};
				
		return credits;
	}
	
	public static String[] getKeyHelpText()
	{
		// Pairs by index with getKeyHelpColors; both arrays have 17 entries.
		String[] keys = {"按鍵說明","手機導向鍵","上  上移","下  下移","左  左移","右  右移",
								   "中  確定","","數字鍵部份","２ 上移","８ 下移","４ 左移","６ 右移","５ 確定","＊ 系統選單","＊ 回上一步","部份手機＊為７"};
		return keys;
	}
	
	public static int[] getKeyHelpColors()
	{
		// These are 24-bit RGB values. Index 0 is the title, 1 and 8 are the two section headings,
		// and the rest are key lines.
		int[] palette = {0x162486,0x2383AA,0x5D4585,0x5D4585,0x5D4585,0x5D4585,0x5D4585,0x5D4585,
						 0x2383AA,0x5D4585,0x5D4585,0x5D4585,0x5D4585,0x5D4585,0x5D4585,0x5D4585,0x5D4585};
		return palette;
	}

	public static String[] getClearMessage()
	{
		// One sentence split at fixed nine-character points, not at word breaks; the warning and
		// save messages below follow the same split.
		String[] msgs = {"恭喜您完成本回攻略","第二章第七回已經結","束。 ",
						"為接續第八回冒險，","現在將為您保存破關","記錄。"};
		return msgs;
	}
	
	public static String[] getOverwriteSavePrompt()
	{
		String[] msgs = {"手機內已有破關記錄","是否將舊記錄覆蓋？" };
		return msgs;
	}
	
	
	public static String[] getSaveDoneMessage()
	{
		String[] msg = {"破關記錄已保存！"};
		return msg;
	
	}
	
	public static String[] getChapterEightWarning()
	{
		String[] msgs = {"請注意：在進入第八","回之前，請勿刪除本","遊戲，否則進度無法","保存至下一回。！"};
		return msgs;
	}
	
	public static String[] getSaveKeptMessage()
	{
		String[] msgs = {"舊記錄未被覆蓋，破","關記錄將維持原來狀","態。"};
		
		
		return msgs;
	}
	
	public static String getExitGameText()
	{
		String str = "請按任意鍵離開遊戲";
		return str;
	}
	
	public static String getMusicLabel()
	{
		String str = "音樂";
		return str;

	}
	
	public static String getVolumeLabel()
	{
		String str = "音量大小";
		return str;

	}
	
	public static String getMoreLabel()
	{
		String str = "更多破解";
		return str;

	}
	
	public static String getAboutLabel()
	{
		String str = "破解关于";
		return str;

	}
	
	public static String getHelpLabel()
	{
		String str = "操作說明";
		return str;

	}
	
	public static String getMainMenuLabel()
	{
		String str = "回主選單";
		return str;

	}
	
	public static String[] getMemoryFullMessage()
	{
		String[] str = {"記憶空間不足"};
		return str;
	}

	public static String[] getSuccessLabel()
	{
		// Holds the same text as getSuccessText, inside a one-element array.
		String[] str = {"成功"};
		return str;
	}

	public static String[] getLoadFailedLabel()
	{
		String[] str = {"讀取失敗"};
		
		return str;
	}

	public static String[] getCannotLoadLastMessage()
	{
		String[] str = {"無法讀取上回記錄"};
		
		return str;
	}

	public static String[] getLoadErrorReasons()
	{
		// The last element repeats the heading without its colon.
		String[] str ={"無法讀取的原因：","上回尚未結束","或是","上回遊戲不存在","請檢查你的","遊戲狀態","確認","無法讀取的原因"};
		
		return str;
	}

	public static String getNoRecordMessage()
	{
		String str ="記錄檔不存在，請開始一個新的遊戲";
		return str;
	}
	
	public static String getLeaveLabel(){
		return "离开";
	}
	public static String getEscapeFailedLabel(){
		return "逃跑失敗";
	}
	
	public static String getSuccessText()
	{
		return "成功";
	}
	
	public static String getWipeoutText()
	{
		return "全滅！";
	}
	
	public static String getCriticalHitText()
	{
		return "會心一擊";
	}
	
	public static String getVictoryText()
	{
		return "勝利！";
	}
	
	public static String getGainedPrefix()
	{
		// These prefixes end in a space so a value can follow directly.
		return "獲得 ";
	}
	
	public static String getExpPrefix()
	{
		return "經驗值 ";
	}
	
	public static String getGoldPrefix()
	{
		return "金幣 ";
	}

	public static String getActingText()
	{
		return "行動中";
	}
	
	public static String getTargetLabel()
	{
		return "目標 :";
	}
	
	public static String getAllyAllText()
	{
		return "我方全體";
	}
	
	public static String getEnemyAllText()
	{
		return "敵方全體";
	}
	
	public static String getCannotEscapeText()
	{
		return "無法逃跑";
	}
	
	public static String getInvalidTargetText()
	{
		return "無效目標!!";
	}
	
	public static String getLevelTooLowText()
	{
		return "等級不足無法裝備";
	}
	
	public static String getNoMpText()
	{
		return "法力不足無法使用";
	}
	
	public static String getUseEquipHintText()
	{
		
		return "請用裝備功能。";
	}
	
	public static String getUseOnWhoText()
	{
		return "要對誰使用？";
	}
	
	public static String getNoneLabel()
	{
		return "無";
	}

	public static String getUnequipLabel()
	{
		return "卸下";
	}
	
	public static String[] getPriorityLabels()
	{
		// Six labels: weapon, head, body, accessory, ring, item.
		String[] priorityStrings = {"武器優先","頭部優先","身體優先","飾品優先",
					"戒指優先","道具優先"};
		return priorityStrings;
	}
		
	public static String[] getOptionMenuLabels()
	{
		// The first five entries repeat the literals of getMusicLabel, getVolumeLabel,
		// getHelpLabel, getAboutLabel and getMoreLabel. A text change must be made in both places.
		String[] str ={"音樂","音量大小","操作說明","破解关于","更多破解","儲存進度","離開遊戲"};
		return str;
	}
	
	public static String getOneLabel()
	{
		String str ="一";
		return str;

	}
	
	public static String getLevelUpLabel()
	{
		return "升級";
	}
	
	public static String[] getStatLabels()
	{
		// Nine labels, each ending in '+' so the gained amount can follow.
		String[] str = {"體力最大值+","法力最大值+","力量+","體質+",
					"敏捷+","智慧+","命中+","迴避+","術攻+"};
		return str;
	}
	
	public static String getLearnedLabel()
	{
		return "習得";
	}
	
}
