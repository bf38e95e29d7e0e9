/*
 * Represents one user account. It holds the phone number and student number used as accounts, a
 * password, real name and nickname, an SMS code with its send time, and a role id with a privilege
 * code. It also holds a token, record state, QR code link, a points balance as BigDecimal, a
 * campus id together with a New_School object, and two head-image links. Each field has a plain
 * getter and setter with no validation. Most string setters trim and keep null, but createdate,
 * senddate, qrcodeurl and the two head-image setters store their argument unchanged.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 注释说明： 用户的实体
 */
@SuppressWarnings("serial")
public class New_User implements Serializable {
    /**标识**/
    private Integer id;

    private String phoneno;/*手机号(账号)*/

    private String studentno;/*学号(账号)*/

    private String stupassword;/*学生密码*/

    private String realname;/*真实姓名*/

    private String createdate;/*创建日期*/

    private String nickname;/*用户昵称*/

    private String smscode;/*短信验证码*/

    private String senddate;/*短信发送日期*/

    /**
     * roleid is accepted without any range check, and null is accepted too.
     */
    private Integer roleid;/*用户角色*/

    private String token;/*验证码*/

    private Integer state;/*记录状态*/

    private String privilegecode;/*角色拥有的资源权限码(角色字符串)*/

    private String qrcodeurl;/*图片二维码地址*/

    /**
     * integral is a BigDecimal, so point arithmetic keeps exact decimal values. It is null until
     * set, not zero.
     */
    private BigDecimal integral;/*用户对应的积分*/

    /**
     * school holds the campus id and bizSchoolSchool holds the campus object. They are set
     * independently, so nothing here makes the object match the id.
     */
    private Integer school;/*用户对应的校本校区id*/

    private New_School bizSchoolSchool;/*用户对应的校区的内容*/
    
    private String userminheadimg;/*用户的头像(小)*/

    private String usermaxheadimg;/*用户的头像(大)*/

    /**
     * 获取 服务器用户id
     **/
    public Integer getId() {
        return id;
    }

    /**
     * 设置 服务器用户id
     **/
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 获取 手机号(账号)
     **/
    public String getPhoneno() {
        return phoneno;
    }

    /**
     * 设置 手机号(账号)
     **/
    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno == null ? null : phoneno.trim();
    }

    /**
     * 获取 学号(账号)
     **/
    public String getStudentno() {
        return studentno;
    }

    /**
     * 设置 学号(账号)
     **/
    public void setStudentno(String studentno) {
        this.studentno = studentno == null ? null : studentno.trim();
    }

    /**
     * 获取 学生密码
     **/
    public String getStupassword() {
        return stupassword;
    }

    /**
     * 设置 学生密码
     **/
    public void setStupassword(String stupassword) {
        // The password is trimmed on write, so "abc " and "abc" are stored the same. Leading or
        // trailing spaces entered as part of a password are dropped.
        this.stupassword = stupassword == null ? null : stupassword.trim();
    }

    /**
     * 获取 真实姓名
     **/
    public String getRealname() {
        return realname;
    }

    /**
     * 设置 真实姓名
     **/
    public void setRealname(String realname) {
        this.realname = realname == null ? null : realname.trim();
    }

    /**
     * 获取 创建日期
     **/
    public String getCreatedate() {
        return createdate;
    }

    /**
     * 设置 创建日期
     **/
    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    /**
     * 获取 用户昵称
     **/
    public String getNickname() {
        return nickname;
    }

    /**
     * 设置 用户昵称
     **/
    public void setNickname(String nickname) {
        this.nickname = nickname == null ? null : nickname.trim();
    }

    /**
     * 获取 短信验证码
     **/
    public String getSmscode() {
        return smscode;
    }

    /**
     * 设置 短信验证码
     **/
    public void setSmscode(String smscode) {
        // The SMS code is trimmed, but senddate is stored exactly as given, with no format check.
        this.smscode = smscode == null ? null : smscode.trim();
    }

    /**
     * 获取 短信发送日期
     **/
    public String getSenddate() {
        return senddate;
    }

    /**
     * 设置 短信发送日期
     **/
    public void setSenddate(String senddate) {
        this.senddate = senddate;
    }

    /**
     * 获取 用户角色
     **/
    public Integer getRoleid() {
        return roleid;
    }

    /**
     * 设置 用户角色
     **/
    public void setRoleid(Integer roleid) {
        this.roleid = roleid;
    }

    /**
     * 获取 验证码
     **/
    public String getToken() {
        return token;
    }

    /**
     * 设置 验证码
     **/
    public void setToken(String token) {
        // token is trimmed like smscode, and a token of only spaces becomes an empty string rather
        // than null.
        this.token = token == null ? null : token.trim();
    }

    /**
     * 获取 记录状态
     **/
    public Integer getState() {
        return state;
    }

    /**
     * 设置 记录状态
     **/
    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * 获取 角色拥有的资源权限码(角色字符串)
     **/
    public String getPrivilegecode() {
        return privilegecode;
    }

    /**
     * 设置 角色拥有的资源权限码(角色字符串)
     **/
    public void setPrivilegecode(String privilegecode) {
        // privilegecode is stored as one trimmed string. It is not split into separate codes here.
        this.privilegecode = privilegecode == null ? null : privilegecode.trim();
    }

    /**
     * 获取 图片二维码地址
     **/
    public String getQrcodeurl() {
        return qrcodeurl;
    }

    /**
     * 设置 图片二维码地址
     **/
    public void setQrcodeurl(String qrcodeurl) {
        this.qrcodeurl = qrcodeurl;
    }

    /**
     * 获取 用户对应的积分
     **/
    public BigDecimal getIntegral() {
        return integral;
    }

    /**
     * 设置 用户对应的积分
     **/
    public void setIntegral(BigDecimal integral) {
        this.integral = integral;
    }

    /**
     * 获取 用户对应的校本校区id
     **/
    public Integer getSchool() {
        return school;
    }

    /**
     * 设置 用户对应的校本校区id
     **/
    public void setSchool(Integer school) {
        this.school = school;
    }

    /**
     * 获取 用户对应的校区的内容
     **/
    public New_School getBizSchoolSchool() {
        return bizSchoolSchool;
    }

    /**
     * 设置 用户对应的校区的内容
     **/
    public void setBizSchoolSchool(New_School bizSchoolSchool) {
        // Stores the New_School reference as given, so later changes to that object are visible
        // through getBizSchoolSchool.
        this.bizSchoolSchool = bizSchoolSchool;
    }

    /**
     * The two head-image setters, like setQrcodeurl, keep any surrounding spaces.
     */
    public String getUserminheadimg() {
        return userminheadimg;
    }

    public void setUserminheadimg(String userminheadimg) {
        this.userminheadimg = userminheadimg;
    }

    public String getUsermaxheadimg() {
        return usermaxheadimg;
    }

    public void setUsermaxheadimg(String usermaxheadimg) {
        this.usermaxheadimg = usermaxheadimg;
    }

    @Override
    public String toString() {
        // Builds the text from every field. bizSchoolSchool contributes its own toString, or null
        // when unset, and integral prints in BigDecimal's toString form.
        return "New_User [id=" + id + ", phoneno=" + phoneno + ", studentno=" + studentno + ", stupassword="
                + stupassword + ", realname=" + realname + ", createdate=" + createdate + ", nickname=" + nickname
                + ", smscode=" + smscode + ", senddate=" + senddate + ", roleid=" + roleid + ", token=" + token
                + ", state=" + state + ", privilegecode=" + privilegecode + ", qrcodeurl=" + qrcodeurl + ", integral="
                + integral + ", school=" + school + ", bizSchoolSchool=" + bizSchoolSchool + ", userminheadimg="
                + userminheadimg + ", usermaxheadimg=" + usermaxheadimg + "]";
    }

}
