/*
 * Holds a status number and a text. isActive is true for any nonzero state and isFinished only for
 * state 5; the constructor ignores its argument.
 */
package com.selnotec.main.objmgr;

import com.selnotec.main.core.MainApp;

public class StatusInfo{

	private int state = 0;
	private String text = "";

	public StatusInfo(MainApp m){
	}

	public boolean isActive(){
		if (state == 0){
			return false;
		}
		return true;
	}

	public void setState(int s){
		state = s;
	}

	public int getState(){
		return state;
	}

	public String getText(){
		return text;
	}

	public void setText(String str){
		text = str;
	}

	public boolean isFinished(){
		return state == 5;
	}

}
