/*
 * A user account record that Gson fills from JSON (user_id from the "_id" key), LitePal stores as
 * a table row, and Android passes between components as a Parcelable. Role codes are string
 * constants. The static getRoleByCN and getRole translate between a code and its Chinese label.
 * isBoss tests the current role and isSalesman tests the roles list. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because the parcel carries no field
 * names.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class User extends DataSupport implements Parcelable {


    public static final String ROLE = "role";

    /**
     * 超级管理员
     */
    public static final String SUPER_ADMIN = "super_admin";

    /**
     * 管理员
     */
    public static final String ADMIN = "admin";

    /**
     * 普通用户
     */
    public static final String USER = "user";


    /**
     * 总部后台用户-总部职能
     */
    public static final String HEAD_OFFICER = "head_officer";

    /**
     * 总部后台用户-总部巡查
     */
    public static final String HEAD_PATROLLER = "head_patroller";

    /**
     * 总部后台用户-总部数据管理员
     */
    public static final String HEAD_DATA_MANAGER = "head_data_manager";

    /**
     * Has no doc comment like its neighbours; getRoleByCN maps it to the head-office store manager
     * label, and getRole maps that label back.
     */
    public static final String HEAD_STORE_MANAGER = "head_store_manager";


    /**
     * 大区管理人员-大区职能
     */
    public static final String BIG_REGION_OFFICER = "big_region_officer";

    /**
     * 大区管理人员-大区巡查
     */
    public static final String BIG_REGION_PATROLLER = "big_region_patroller";

    /**
     * 大区管理人员-数据管理员
     */
    public static final String BIG_REGION_DATA_MANAGER = "big_region_data_manager";

    /**
     * 大区管理人员-大区门店管理员
     */
    public static final String BIG_REGION_STORE_MANAGER = "big_region_store_manager";

    /**
     * 大区管理人员-经理
     */
    public static final String BIG_REGION_MANAGER = "big_region_manager";

    /**
     * 省区管理人员-省区职能
     */
    public static final String PROVINCE_REGION_OFFICER = "province_region_officer";

    /**
     * 省区管理人员-省区巡查
     */
    public static final String PROVINCE_REGION_PATROLLER = "province_region_patroller";

    /**
     * 终端管理人员-城市经理
     */
    public static final String MARKET_MANAGER = "market_manager";

    /**
     * 终端管理人员-促销员
     */
    public static final String MARKET_PROMOTER = "market_promoter";

    /**
     * id
     */
    private int id;
    /**
     * 用户id
     */
    @SerializedName("_id")
    private String user_id;
    /**
     * 设备注册id
     */
    private String device_registration_id;
    /**
     * 用户名
     */
    private String username;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 性别
     */
    private String sex;
    /**
     * 城市
     */
    private String city;
    /**
     * 省份
     */
    private String province;
    private String country;
    /**
     * 手机号码
     */
    private String mobile_phone;
    /**
     * 描述
     */
    private String description;
    /**
     * 余额
     */
    private double total_bonus;
    /**
     * 积分
     */
    private double total_points;

    private String payment_id;
    /**
     * 头像图片
     */
    private String head_photo;
    /**
     * 我的邀请码
     */
    private String my_invitation_code;
    /**
     * 父用户的邀请码
     */
    private String parent_invitation_code;
    /**
     * 是否不是新人
     */
    private boolean not_freshman;
    /*
    新人的地理位置
     */
    private List<Double> freshman_location = new ArrayList<>();

    private String freshman_city_tag;
    private String freshman_adcode;
    /**
     * 年龄
     */
    private int age;
    /**
     * 职业
     */
    private String job;
    /**
     * 设备名称
     */
    private String device_name;
    /**
     * 第三方登录账号id
     */
    private String third_party_account_id;

    /**
     * Every role code the user holds, while role below is the one in use; isSalesman looks here,
     * while getRoleByCN and isBoss look only at role.
     */
    private List<String> roles = new ArrayList<>();

    /**
     * 当前角色
     */
    private String role;

    /**
     * These three region strings are the last values written to and read from the parcel.
     */
    private String mengniu_big_region;
    private String mengniu_province_region;
    private String mengniu_market;


    /**
     * Leaves every field at its default, with both lists empty but non-null.
     */
    public User() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, so a mismatch shifts every later
     * field. Example: if writeToParcel wrote an extra string after age, job here would receive
     * that string and device_name would receive the job.
     */
    protected User(Parcel in) {
        this.id = in.readInt();
        this.user_id = in.readString();
        this.device_registration_id = in.readString();
        this.username = in.readString();
        this.nickname = in.readString();
        this.sex = in.readString();
        this.city = in.readString();
        this.province = in.readString();
        this.country = in.readString();
        this.mobile_phone = in.readString();
        this.description = in.readString();
        this.total_bonus = in.readDouble();
        this.total_points = in.readDouble();
        this.payment_id = in.readString();
        this.head_photo = in.readString();
        this.my_invitation_code = in.readString();
        this.parent_invitation_code = in.readString();
        // The boolean travels as byte 1 or 0, and any nonzero byte reads back as true.
        this.not_freshman = in.readByte() != 0;


        // A fresh list is needed because readList appends into an existing list and returns
        // nothing; Double's class loader is passed to resolve the boxed values.
        this.freshman_location = new ArrayList<>();
        in.readList(this.freshman_location, Double.class.getClassLoader());

        this.freshman_city_tag = in.readString();
        this.freshman_adcode = in.readString();
        this.age = in.readInt();
        this.job = in.readString();
        this.device_name = in.readString();
        this.third_party_account_id = in.readString();
        // createStringArrayList builds a new list, pairing with the writeStringList call in
        // writeToParcel.
        this.roles = in.createStringArrayList();
        this.role = in.readString();
        this.mengniu_big_region = in.readString();
        this.mengniu_province_region = in.readString();
        this.mengniu_market = in.readString();
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDevice_registration_id() {
        return device_registration_id;
    }

    public void setDevice_registration_id(String device_registration_id) {
        this.device_registration_id = device_registration_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getTotal_bonus() {
        return total_bonus;
    }

    public void setTotal_bonus(double total_bonus) {
        this.total_bonus = total_bonus;
    }

    public double getTotal_points() {
        return total_points;
    }

    public void setTotal_points(double total_points) {
        this.total_points = total_points;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getHead_photo() {
        return head_photo;
    }

    public void setHead_photo(String head_photo) {
        this.head_photo = head_photo;
    }

    public String getMy_invitation_code() {
        return my_invitation_code;
    }

    public void setMy_invitation_code(String my_invitation_code) {
        this.my_invitation_code = my_invitation_code;
    }

    public String getParent_invitation_code() {
        return parent_invitation_code;
    }

    public void setParent_invitation_code(String parent_invitation_code) {
        this.parent_invitation_code = parent_invitation_code;
    }

    public boolean isNot_freshman() {
        return not_freshman;
    }

    public void setNot_freshman(boolean not_freshman) {
        this.not_freshman = not_freshman;
    }

    public List<Double> getFreshman_location() {
        return freshman_location;
    }

    public void setFreshman_location(List<Double> freshman_location) {
        this.freshman_location = freshman_location;
    }

    public String getFreshman_city_tag() {
        return freshman_city_tag;
    }

    public void setFreshman_city_tag(String freshman_city_tag) {
        this.freshman_city_tag = freshman_city_tag;
    }

    public String getFreshman_adcode() {
        return freshman_adcode;
    }

    public void setFreshman_adcode(String freshman_adcode) {
        this.freshman_adcode = freshman_adcode;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getThird_party_account_id() {
        return third_party_account_id;
    }

    public void setThird_party_account_id(String third_party_account_id) {
        this.third_party_account_id = third_party_account_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getMengniu_big_region() {
        return mengniu_big_region;
    }

    public void setMengniu_big_region(String mengniu_big_region) {
        this.mengniu_big_region = mengniu_big_region;
    }

    public String getMengniu_province_region() {
        return mengniu_province_region;
    }

    public void setMengniu_province_region(String mengniu_province_region) {
        this.mengniu_province_region = mengniu_province_region;
    }

    public String getMengniu_market() {
        return mengniu_market;
    }

    public void setMengniu_market(String mengniu_market) {
        this.mengniu_market = mengniu_market;
    }

    /**
     * A null role gives an empty label, not null, before the call to the static mapping.
     */
    public String getRoleByCN() {
        if (role == null) return "";
        return getRoleByCN(role);
    }

    /**
     * Maps a role code to its Chinese display label; unknown codes, USER ("user") among them, give
     * "". Switching on the String constants works because they are compile-time constants.
     * Example: "head_patroller" gives "总部巡查". A new role must be added here and in getRole to keep
     * both directions in step.
     */
    public static String getRoleByCN(String role) {
        if (role == null) return "";

        switch (role) {
            case SUPER_ADMIN:
                return "超级管理员";
            case ADMIN:
                return "管理员";
            case HEAD_OFFICER:
                return "总部职能";
            case HEAD_PATROLLER:
                return "总部巡查";
            case HEAD_DATA_MANAGER:
                return "总部数据管理员";
            case HEAD_STORE_MANAGER:
                return "总部门店管理员";
            case BIG_REGION_OFFICER:
                return "大区职能";
            case BIG_REGION_PATROLLER:
                return "大区巡查";
            case BIG_REGION_DATA_MANAGER:
                return "大区数据管理员";
            case BIG_REGION_STORE_MANAGER:
                return "大区门店管理员";
            case PROVINCE_REGION_OFFICER:
                return "省区职能";
            case PROVINCE_REGION_PATROLLER:
                return "省区巡查";
            case MARKET_MANAGER:
                return "城市经理";
            case MARKET_PROMOTER:
                return "促销员";
            case BIG_REGION_MANAGER:
                return "大区经理";
            default:
                return "";
        }
    }

    /**
     * Inverse of getRoleByCN over the same 15 roles: "总部巡查" gives "head_patroller", and
     * getRole(getRoleByCN(c)) returns c for each of those codes. Null or unknown labels give "",
     * which is also what getRoleByCN returns for unknown codes, so "" maps back to "".
     */
    public static String getRole(String roleByCN) {
        if (roleByCN == null) return "";

        switch (roleByCN) {
            case "超级管理员":
                return SUPER_ADMIN;
            case "管理员":
                return ADMIN;
            case "总部职能":
                return HEAD_OFFICER;
            case "总部巡查":
                return HEAD_PATROLLER;
            case "总部数据管理员":
                return HEAD_DATA_MANAGER;
            case "总部门店管理员":
                return HEAD_STORE_MANAGER;
            case "大区职能":
                return BIG_REGION_OFFICER;
            case "大区巡查":
                return BIG_REGION_PATROLLER;
            case "大区数据管理员":
                return BIG_REGION_DATA_MANAGER;
            case "大区门店管理员":
                return BIG_REGION_STORE_MANAGER;
            case "省区职能":
                return PROVINCE_REGION_OFFICER;
            case "省区巡查":
                return PROVINCE_REGION_PATROLLER;
            case "城市经理":
                return MARKET_MANAGER;
            case "促销员":
                return MARKET_PROMOTER;
            case "大区经理":
                return BIG_REGION_MANAGER;
            default:
                return "";
        }
    }


    /**
     * roles 中是否包含 salesman
     *
     * @return boolean
     */
    public boolean isSalesman() {
        // Matches the literal "salesman", which is not one of the role constants above, and checks
        // only roles, never the current role; roles must be non-null here.
        return roles.contains("salesman");
    }


    public boolean isBoss() {
        // Checks only the current role. Calling equals on the constants means a null role yields
        // false. The result is true for HEAD_OFFICER, BIG_REGION_OFFICER and BIG_REGION_MANAGER,
        // and false for every other code, SUPER_ADMIN included.
        return HEAD_OFFICER.equals(role) || BIG_REGION_OFFICER.equals(role) || BIG_REGION_MANAGER.equals(role);
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order for the parcel; the Parcel constructor mirrors it field for field, with the
        // boolean as a byte and the two lists written with writeList and writeStringList.
        dest.writeInt(this.id);
        dest.writeString(this.user_id);
        dest.writeString(this.device_registration_id);
        dest.writeString(this.username);
        dest.writeString(this.nickname);
        dest.writeString(this.sex);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.country);
        dest.writeString(this.mobile_phone);
        dest.writeString(this.description);
        dest.writeDouble(this.total_bonus);
        dest.writeDouble(this.total_points);
        dest.writeString(this.payment_id);
        dest.writeString(this.head_photo);
        dest.writeString(this.my_invitation_code);
        dest.writeString(this.parent_invitation_code);
        dest.writeByte(this.not_freshman ? (byte) 1 : (byte) 0);
        dest.writeList(this.freshman_location);
        dest.writeString(this.freshman_city_tag);
        dest.writeString(this.freshman_adcode);
        dest.writeInt(this.age);
        dest.writeString(this.job);
        dest.writeString(this.device_name);
        dest.writeString(this.third_party_account_id);
        dest.writeStringList(this.roles);
        dest.writeString(this.role);
        // The region strings close the parcel, so a field appended after them must also be read
        // after them in the constructor.
        dest.writeString(mengniu_big_region);
        dest.writeString(mengniu_province_region);
        dest.writeString(mengniu_market);
    }

    /**
     * Android calls this to rebuild a User from a Parcel and to allocate User arrays.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
