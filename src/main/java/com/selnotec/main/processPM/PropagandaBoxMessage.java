/*
 * Builds and reads a message with the what value 33 that carries boxes indexed from the caller's
 * side, each field stored under its own name with the box index appended. create sets the
 * sub-command for outgoing messages, and fromBundle rewraps a received Bundle; only the id and the
 * read flag have getters here.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class PropagandaBoxMessage extends TypedProcessMessage {
    public static PropagandaBoxMessage create(int subCMD){
        PropagandaBoxMessage message=new PropagandaBoxMessage(33);
        message.setSubCMD(subCMD);
        return message;
    }

    public static PropagandaBoxMessage fromBundle(Bundle bundle) {
        return new PropagandaBoxMessage(bundle);
    }
    private PropagandaBoxMessage(int what) {
        super(what);
    }

    private PropagandaBoxMessage(Bundle bundle) {
        super(bundle);
    }
    /**
     * The index is concatenated directly after the name, so box 2's id lives under
     * "m_propagandaBoxID2". isAlreadyRead gives false for an index that was never written.
     */
    public void setBoxId(int index , int boxId){m_bundle.putInt("m_propagandaBoxID"+index, boxId);}
    public int getBoxId(int index){return m_bundle.getInt("m_propagandaBoxID"+index);}
    public void setBoxUrls(int index , String[] boxUrls){m_bundle.putStringArray("m_propagandaBoxURLs"+index, boxUrls);}
    public void setBoxTitle(int index ,String boxTitle){m_bundle.putString("m_propagandaBoxTitle"+index,boxTitle);}
    public void setBoxDescribe(int index ,String boxDescribe){m_bundle.putString("m_propagandaBoxDescribe"+index,boxDescribe);}
    public void setBoxBtnNum(int index ,int boxBtnNum){m_bundle.putInt("m_propagandaBoxBtnNum"+index,boxBtnNum);}
    public void setAlreadyRead(int index , boolean alreadyRead){m_bundle.putBoolean("m_propagandaBoxAlreadyRead"+index,alreadyRead);}
    public boolean isAlreadyRead(int index){return m_bundle.getBoolean("m_propagandaBoxAlreadyRead"+index,false);}
}
