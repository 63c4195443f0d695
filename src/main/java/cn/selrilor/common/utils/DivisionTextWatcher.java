/*
 * Keeps an EditText grouped into blocks of four letters or digits separated by a space, as in
 * "abcd efgh i". The constructor attaches the watcher and installs a length cap plus a filter that
 * strips other symbols and inserts the separator as single characters are typed. beforeTextChanged
 * saves the caret in cursorIndex. onTextChanged compares the new text with lastString to regroup
 * it, rewrite it and place the caret. lastString also keeps those rewrites from being reformatted
 * again when they re-enter onTextChanged.
 */
package cn.selrilor.common.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

public  class DivisionTextWatcher implements TextWatcher{
		private int maxLength = 25;
		private int itemLength = 4;
		/**
		 * Field capacity including separators: a maxLength of 25 gives 7 groups, so 25 + 6 = 31.
		 */
		private int totalLength;
		private int cursorIndex = 0;
		private String separator = " ";//分隔符
		private String regEx="[^a-zA-Z0-9]";//去掉字符串中的所有非字母和非数字
		private EditText editText;
		private String lastString = "";
		
		public DivisionTextWatcher(EditText editText, int maxLenth) {
			this.editText = editText;
			this.maxLength = maxLenth;
			init();
		}

		private void init() {
			calculateTotalLength();
			editText.addTextChangedListener(this);
			// The length filter caps input at totalLength; the second filter sees each inserted
			// source before it is applied.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(totalLength),new InputFilter() {
				
				@Override
				public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
					// At caret 0 a multi-char insert is stripped and regrouped. Elsewhere a single
					// typed char is stripped and gets a separator after it when it ends a group,
					// or before it when the caret sits at a group boundary. With groups of four,
					// typing at caret 3 yields "x " and typing at caret 4 yields " x"; the
					// total-length check keeps a separator out of the final slot.
					int selection = myGetSelection();		
				    String string =src.toString();
				    int length = string.length();
				    if(selection == 0){//在输入框的起始
				    	if(length>1){
				    		string = stringFilter(string);
				    		string = getString(string);
				    	}
				    }else{//在输入框中或末尾
				    	if(length ==1){
				    		string = stringFilter(string);
				    		if(isItemEnd(selection+1)&&selection < totalLength-separator.length()){
				    			string +=separator;
				    		}else if(isItemEnd(selection)&&selection < totalLength-separator.length()){
				    			string =separator+string;
				    		}
				    	}
				    }
					return string;
				}
			}});
		}

		/**
		 * Rounds up: 25 chars in groups of 4 need 7 groups.
		 */
		private int calculateGrouNum(int length) {
			int groupNum = length / itemLength;
			if (length % itemLength != 0) {
				groupNum += 1;
			}
			return groupNum;
		}

		private void calculateTotalLength() {
			if (itemLength != 0) {
				int groupNum = calculateGrouNum(maxLength);
				totalLength = maxLength + (groupNum - 1)
						* separator.length();
			} else {
				totalLength = maxLength;
			}
		}

		/**
		 * 
		 * @param str
		 * @return 过滤掉字符串中的所有分隔符，即字母、数字以外的符号
		 */
		public String stringFilter(String str) {
			Pattern pattern = Pattern.compile(regEx);
			return pattern.matcher(str).replaceAll("").trim();
		}
		
		/**
		 * True at caret positions 4, 9, 14 and so on, where a separator belongs, since each group
		 * plus its separator spans 5 chars.
		 */
		private boolean isItemEnd(int selection){
			int  len = itemLength+separator.length();
			return ((separator.length()+selection)%len==0);
		}
		
		/**
		 * Rewrites the text regrouped and puts the caret at selection, clamped to the text length
		 * and to totalLength.
		 */
		private void add(String currentString, int selection) {
			String string = getString(stringFilter(currentString));
			lastString = string;
			mySetText(string);
			int index = selection;
			if (index >= string.length()) {
				index = string.length();
			}
			if (index > totalLength) {
				index = totalLength;
			}
			mySetSelection(index);
		}
		
		/**
		 * Used after a separator was backspaced: it also drops the char just before that
		 * separator, then regroups. Example: "abcd efgh" with caret 5 leaves "abcdefgh", which
		 * becomes "abc" + "efgh" and so "abce fgh".
		 */
		private String delete(String  current,int  selection){
			StringBuilder sb = new StringBuilder();
			if(selection >separator.length()-1){
				sb.append(current.substring(0, selection-separator.length()-1));
			}
			if(selection-1 < current.length()){
				sb.append(current.substring(selection-1));
			}
			String tempString = stringFilter(sb.toString());
			return  getString(tempString);
		}
		
		/**
		 * Puts a separator before every itemLength-th char, so "abcdefghi" gives "abcd efgh i".
		 */
		private String  getString(String str) {
			StringBuffer sb = new StringBuffer("");
			char[] chars = str.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (i != 0 && i % itemLength == 0) {
					sb.append(separator);
					sb.append(chars[i]);
				} else {
					sb.append(chars[i]);
				}
			}
			return sb.toString();
		}

		private void mySetText(String string) {
			editText.setText(string);
		}

		/**
		 * A caret index of 0 is not applied, leaving the caret wherever setText put it.
		 */
		private void mySetSelection(int index) {
			if(index>0)
			editText.setSelection(index);
		}

		private int myGetSelection() {
			return editText.getSelectionStart();
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String currentString = s.toString();
			// Text equal to lastString is ignored, which is how the setText calls below avoid
			// reformatting again.
			if (!currentString.equals(lastString)) {
				boolean add; // true add,false delete
				// A change that keeps the same length counts as an addition.
				if (lastString.length() > currentString.length()) {
					add = false;
				} else {
					add = true;
				}
				if (add) {//如果是添加的操作
					if(count > 1&&cursorIndex!=0){//如果是粘贴的操作
						if((currentString.endsWith(separator)||currentString.length()==separator.length()+1)){//如果末尾是分隔符
							// A paste is regrouped only when the text up to one past the old caret
							// ends with the separator; the caret then goes one char past that
							// separator.
							if(currentString.subSequence(0, cursorIndex+separator.length()).toString().endsWith(separator)&&currentString.length()>cursorIndex){
								currentString = stringFilter(currentString);
								currentString = getString(currentString);
								lastString = currentString;
								mySetText(currentString);
								int index = cursorIndex+separator.length()+1;
								if(index>currentString.length()){
									index = currentString.length();
								}
								mySetSelection(index);
							}
						}else{
							// Otherwise the caret goes to the end, or one past the separator when
							// a separator follows the old caret.
							int index = currentString.length();
							if(currentString.subSequence(0, cursorIndex+separator.length()).toString().endsWith(separator)){
								index = cursorIndex+separator.length()+1;
							}
							add(currentString,index);
						}
					}else if(count ==1&&cursorIndex!=currentString.length()-1){//在中间输入单个字符
						// A single char typed before the end is regrouped, with the caret placed
						// just after it.
						add(currentString, cursorIndex+count);
					}
				} else {//如果是删除的操作
					// temp is how many chars were removed; one removed char, where the old caret
					// followed a separator, means the separator itself went.
					int temp = lastString.length()-currentString.length();
					if(temp ==1&&lastString.subSequence(0, cursorIndex).toString().endsWith(separator)){//如果删除的是分隔符
						currentString = delete(currentString,cursorIndex);
						lastString = currentString;
						int index = cursorIndex - separator.length();
						mySetText(lastString);
						if (index >= lastString.length()) {
							index = lastString.length();
						}
						mySetSelection(index);
					}else if(cursorIndex > 0 && lastString.subSequence(0, cursorIndex-1).toString().endsWith(separator)){
					}else{
						// Other deletions regroup the remaining text, and a single-char delete
						// moves the caret back one.
						currentString = stringFilter(currentString);
						currentString = getString(currentString);
						lastString = currentString;
						int index = cursorIndex;
						if(temp ==1){
							index = cursorIndex -1;
						}
						mySetText(lastString); 
						if (index >= lastString.length()) {
							index = lastString.length();
						}
						mySetSelection(index);
					}
				}
				lastString = currentString;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			// Saves the caret before each edit; onTextChanged uses it as the edit position.
			cursorIndex = editText.getSelectionStart();
		}
	}
