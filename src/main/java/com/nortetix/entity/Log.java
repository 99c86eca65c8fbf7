/*
 * Data holder for one log line, used by the log adapters: amount, before and after balances, type,
 * date, flag, remarks, fromUser and toUser, vTime, a service phone and an isShow value. Four text
 * fields start as "" and the rest start as null.
 */
package com.nortetix.entity;

/** One line of a money, score or order log. */
public class Log {
    private String id;
    private String score;
    /**
     * before_Score and after_Score are shown as text with a prefix and are not computed from score
     * in this class.
     */
    private String before_Score;
    private String after_Score;
    private String oper_type;
    private String oper_date;
    /**
     * outDesc defaults to "", which TxLogAdapter.show treats as empty and hides, so a Log without
     * remarks shows no remark line.
     */
    private String outDesc = "";
    private String desc = "";
    private String flag;
    /**
     * TxLogAdapter copies this value to the clipboard when the type text is tapped, and it clears
     * that listener when the value equals "".
     */
    private String fromUser;
    private String toUser;
    private String vTime;
    /**
     * Passed to TxLogAdapter.show with a label. An empty value or the text "null" hides the phone
     * line.
     */
    private String kfphone;
    private String comefromdesc = "";
    private String isShow = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getBefore_Score() { return before_Score; }
    public void setBefore_Score(String before_Score) { this.before_Score = before_Score; }
    public String getAfter_Score() { return after_Score; }
    public void setAfter_Score(String after_Score) { this.after_Score = after_Score; }
    public String getOper_type() { return oper_type; }
    public void setOper_type(String oper_type) { this.oper_type = oper_type; }
    public String getOper_date() { return oper_date; }
    public void setOper_date(String oper_date) { this.oper_date = oper_date; }
    public String getOutDesc() { return outDesc; }
    public void setOutDesc(String outDesc) { this.outDesc = outDesc; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
    public String getFromUser() { return fromUser; }
    public void setFromUser(String fromUser) { this.fromUser = fromUser; }
    public String getToUser() { return toUser; }
    public void setToUser(String toUser) { this.toUser = toUser; }
    public String getVTime() { return vTime; }
    public void setVTime(String vTime) { this.vTime = vTime; }
    public String getKfphone() { return kfphone; }
    public void setKfphone(String kfphone) { this.kfphone = kfphone; }
    public String getComefromdesc() { return comefromdesc; }
    public void setComefromdesc(String comefromdesc) { this.comefromdesc = comefromdesc; }
    public String getIsShow() { return isShow; }
    public void setIsShow(String isShow) { this.isShow = isShow; }
}
