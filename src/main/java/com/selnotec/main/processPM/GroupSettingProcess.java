/*
 * Wraps type-26 group-setting messages in a Bundle, with static factories for a sub-command, a
 * received bundle and two sub-command-6 shapes. Most values sit under slash-numbered keys held in
 * instance fields. Some of these are single values, while others take an index appended straight
 * after the number, and the plain-named keys result, count, fid and shield_type sit alongside
 * them. Getters return the Bundle default of 0, false or null for anything not put.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class GroupSettingProcess extends SpIdPM
{
    public static GroupSettingProcess ofSubCmd(int subCmd)
    {
        GroupSettingProcess msg = new GroupSettingProcess(26);
        msg.setSubCMD(subCmd);
        return msg;
    }
    
    public static GroupSettingProcess fromBundle(Bundle bundle)
    {
        return new GroupSettingProcess(bundle);
    }
    
    /**
     * Sub-command 6 carrying only the string at index 0 of the /10 family, so isFlagFive reads
     * false.
     */
    public static GroupSettingProcess ofString(String str)
    {
        GroupSettingProcess msg = ofSubCmd(6);
        msg.setTextTen(0, str);
        return msg;
    }
    
    /**
     * Sub-command 6 that always stores the flag and the string but puts the fid at index 0 only
     * when the flag is true. With false, getFid(0) reads 0 whatever the argument was.
     */
    public static GroupSettingProcess ofOptionalValue(boolean flagFive, String str, int fid)
    {
        GroupSettingProcess msg = ofSubCmd(6);
        msg.setFlagFive(flagFive);
        msg.setTextTen(0, str);
        if(flagFive)
            msg.setFid(0, fid);
        return msg;
    }

    private GroupSettingProcess(int pmType)
    {
        super(pmType);
    }
    
    private GroupSettingProcess(Bundle bundle)
    {
        super(bundle);
    }
    
    /**
     * Index keys are the prefix plus the decimal index with no separator, so different pairs can
     * produce the same string. For example, keyOne with index 7 gives /17, which is keySeventeen,
     * and keyOne with 10 gives /110, which is keyEleven with index 0.
     */
    private String keyOne = "/1";
    private String keyTwo = "/2";
    private String keyThree = "/3";
    private String keyFour = "/4";
    private String keyFive = "/5";
    private String keySix = "/6";
    private String keySeven = "/7";
    private String keyEight ="/8";
    private String keyNine = "/9";
    private String keyTen = "/10";
    private String keyEleven = "/11";
    private String keyTwelve = "/12";
    private String keyThirteen = "/13";
    private String keyFourteen = "/14";
    private String keyFifteen = "/15";
    private String keySixteen = "/16";
    private String keySeventeen = "/17";
    private String keyEighteen = "/18";

    /**
     * Result is stored as a byte here, whereas CreateGroupProcess and FileUploadProcess store a
     * boolean under the same key name.
     */
    public void setResult(byte result)
    {
        m_bundle.putByte("result", result);
    }

    public byte getResult()
    {
        return m_bundle.getByte("result");
    }

    public void setCount(int count)
    {
        m_bundle.putInt("count", count);
    }

    public int getCount()
    {
        return m_bundle.getInt("count");
    }

    /**
     * fid keys have no slash prefix, for example fid0, so they never meet the slash-numbered
     * families.
     */
    public void setFid(int index, int fid)
    {
        m_bundle.putInt("fid" + index, fid);
    }

    public int getFid(int index)
    {
        return m_bundle.getInt("fid" + index);
    }

    public int getShieldType(int index)
    {
        return m_bundle.getInt("shield_type" + index);
    }

    /**
     * Single-valued: keyThree is used without an index, like keyTwo, keyFive, keySeventeen and
     * keyEighteen.
     */
    public void setValueThree(int value) {
        m_bundle.putInt(keyThree,value);
    }

    public int getValueThree() {
        return m_bundle.getInt(keyThree);
    }

    public String getTextFour(int index) {
        return m_bundle.getString(keyFour + index);
    }

    public void setTextFour(int index,String value) {
        m_bundle.putString(keyFour+index,value);
    }

    public void setValueFifteen(int index,int value) {
        m_bundle.putInt(keyFifteen+index,value);
    }

    public int getValueFifteen(int index) {
        return m_bundle.getInt(keyFifteen+index);
    }

    public void setValueSixteen(int index,int value) {
        m_bundle.putInt(keySixteen + index, value);
    }

    public int getValueSixteen(int index) {
        return m_bundle.getInt(keySixteen + index);
    }

    public int getValueOne(int index)
    {
        return m_bundle.getInt(keyOne + index);
    }

    public void setValueOne(int index, int value)
    {
        m_bundle.putInt(keyOne + index, value);
    }

    public String getTextTen(int index) {
        return m_bundle.getString(keyTen+index);
    }

    public void setTextTen(int index,String value) {
        m_bundle.putString(keyTen+index,value);
    }

    public String getTextNine(int index) {
        return m_bundle.getString(keyNine + index);
    }

    public void setTextNine(int index, String value) {
        m_bundle.putString(keyNine + index, value);
    }

    public String getTextEleven(int index) {
        return m_bundle.getString(keyEleven + index);
    }

    public void setTextEleven(int index, String value) {
        m_bundle.putString(keyEleven + index, value);
    }

    public String getTextSeven(int index) {
        return m_bundle.getString(keySeven + index);
    }

    public void setTextSeven(int index, String value) {
        m_bundle.putString(keySeven + index, value);
    }

    public int getValueSix(int index) {
        return m_bundle.getInt(keySix+index);
    }

    public void setValueSix(int index,int value) {
        m_bundle.putInt(keySix+index,value);
    }

    public byte getByteEight(int index) {
        return m_bundle.getByte(keyEight+index);
    }

    public void setByteEight(int index, byte value) {
        m_bundle.putByte(keyEight + index, value);
    }

    public void setValueTwo(int value) {
        m_bundle.putInt(keyTwo,value);
    }

    public int getValueTwo() {
        return m_bundle.getInt(keyTwo);
    }

    private void setFlagFive(boolean bool) {
        m_bundle.putBoolean(keyFive,bool);
    }

    public boolean isFlagFive() {
        return m_bundle.getBoolean(keyFive);
    }

    /**
     * Indexed booleans under /13 plus the index, for example /130 for index 0; reads false when
     * never set.
     */
    public void setFlagThirteen(int index,boolean bool) {
        m_bundle.putBoolean(keyThirteen+index,bool);
    }

    public boolean isFlagThirteen(int index) {
        return m_bundle.getBoolean(keyThirteen+index);
    }

    public void setTextFourteen(int index,String value) {
        m_bundle.putString(keyFourteen+index, value);
    }

    public String getTextFourteen(int index) {
        return m_bundle.getString(keyFourteen+index);
    }

    public void setValueSeventeen(int value) {
        m_bundle.putInt(keySeventeen, value);
    }

    public void setTextEighteen(String value){
        m_bundle.putString(keyEighteen,value);
    }

    public String getTextEighteen() {
        return m_bundle.getString(keyEighteen);
    }
}
