/*
 * Reformats the card password field on each edit so that a tab separates every group of four
 * characters, then puts the cursor back. onTextChanged writes the result with setText, which fires
 * onTextChanged again, and isSelf makes that nested call only clear itself. oldLenght tells
 * deletions from insertions, and setRun(true) marks the next change as a paste.
 */
package cn.selrilor.common.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * @ClassName: HucnTextWatcher.java   
 * @Description: 电信卡类型卡密输入格式化处理
 * 			4位+\t+4位+\t+4位+\t+5位
 */
public class HucnTextWatcher implements TextWatcher {

	/** 卡密输入框 */
	private EditText ed;

	/** 上次格式化后的卡密文本长度 */
	private int oldLenght = -1;

	/** 是否正在主动格式化卡密 */
	private boolean isSelf = false;

	/** 粘贴卡密时标识本次处理是粘贴动 */
	private boolean isRun = false;

	/**
	 * @Title: setRun   
	 * @Description: 设置是否是粘贴操作
	 * @return void    
	 */
	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	/**   
	 * @Title: HucnTextWatcher   
	 * @param ed       
	 */
	public HucnTextWatcher(EditText ed) {
		this.ed = ed;
	}

	/** 输入文本之前的状态 
	 *  比如：输入框有文字“没有选择”，我选择了三个字后，点击了复制。然后双击，再点击粘贴，那么在复制之前的状态就是 ‘没有选择’ */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/** 输入文本之中的状态 
	 *  比如：输入框有文字“没有选择”，我选择了三个字后，点击了复制。然后双击，再点击粘贴，那么用户粘贴的文本就处于文本改变之中 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (!isSelf) {
			// Text no longer than the last formatted result counts as a deletion, unless the
			// change replaces text from position 0; because oldLenght starts at -1, the first
			// change always takes the insertion path.
			if (oldLenght >= s.length()
					&& (!(start == 0 && before > 0 && count != 0))) {
				/* 计算游标实际位置 */
				if (start == 4 || start == 9 || start == 14 || start == 19) {
					// Start 4, 9, 14 or 19 means a tab was removed, so the digit before it is
					// deleted as well.
					StringBuffer sb = new StringBuffer(s);
					s = sb.deleteCharAt(start - 1);
				}

				/*去掉已有的\t符号*/
				StringBuffer sb = new StringBuffer(s.toString().replace("\t", ""));

				// Tabs land at 4, 9, 14 and 19 of the growing buffer: "12345678" becomes
				// "1234\t5678", and four characters or fewer get no tab.
				for (int i = 1; i < sb.length(); i++) {
					if (i == 4) {
						sb.insert(4, "\t");
					} else if (i == 9) {
						sb.insert(9, "\t");
					} else if (i == 14) {
						sb.insert(14, "\t");
					} else if (i == 19) {
						sb.insert(19, "\t");
					}

				}

				int index = start;
				isSelf = true;
				ed.setText(sb.toString());
				oldLenght = sb.toString().length();

				if (index > oldLenght) {
					index = oldLenght;
				}

				/*索引游标在应该回退一位*/
				if (index == 5 || index == 10 || index == 15 || index == 20) {
					index = index - 1;
				}

				ed.setSelection(index);

			} else {
				/*计算游标位置 */
				int index = start;
				/*去掉已有的\t符号*/
				StringBuffer sb = new StringBuffer(s.toString().replace("\t", ""));

				for (int i = 1; i < sb.length(); i++) {
					if (i == 4) {
						sb.insert(4, "\t");
					} else if (i == 9) {
						sb.insert(9, "\t");
					} else if (i == 14) {
						sb.insert(14, "\t");
					} else if (i == 19) {
						sb.insert(19, "\t");
					}

				}

				/* 计算游标实际位置 */
				if (start == 4 || start == 9 || start == 14 || start == 19) {
					// Typing right after a group skips the tab: from "1234", typing "5" gives
					// start 4 and text "1234\t5", so index becomes 5 and then 6, the end.
					index = start + 1;
				}

				isSelf = true;
				ed.setText(sb.toString());

				/*索引游标在第几位 +1上\t本身占位*/
				if (sb.toString().length() <= index) {
					/*索引游标已经在输入框最后一位*/
					index = sb.toString().length();
				} else {
					index = index + 1;
				}

				/* 粘贴操作时重新计算游标位置 */
				if (isRun) {
					// A paste ending before the end of the text puts the cursor at start+count if
					// a selection was replaced, else start+count+1, plus one if start is a tab
					// position; the flag then flips back, so it covers a single change.
					if ((start + count) < s.length()) {
						int temp = 0;
						if (start == 4 || start == 9 || start == 14
								|| start == 19) {
							temp = temp + 1;
						}
						if (before > 0) {
							index = start + count;
						} else {
							index = start + count + 1 + temp;
						}
					} else {
						index = sb.toString().length();
					}

					isRun = !isRun;
				}

				/* 设置最后位置 */
				if (index > 23) {
					index = 23;
				}

				ed.setSelection(index);
				oldLenght = sb.toString().length();

			}
		} else {
			isSelf = false;
		}

	}

	/** 输入文本之后的状态 
	 *  比如：输入框有文字“没有选择”，我选择了三个字后，点击了复制。然后双击，再点击粘贴，那么在粘贴之后，粘贴的内容就成为了文本改变后的状态 */
	public void afterTextChanged(Editable s) {
		/*不作处理*/

	}
}
