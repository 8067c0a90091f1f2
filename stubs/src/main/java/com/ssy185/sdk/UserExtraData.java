/*
 * Plain holder with a getter and setter per field and no checks; roleLevel is a String while
 * serverID is an int.
 */
package com.ssy185.sdk;

/**
 * Stand-in for the channel SDK's role data: the role, its server, and which event it reports
 * (dataType).
 */
public class UserExtraData {
  private int dataType;
  private int moneyNum;
  private long roleCreateTime;
  private String roleID;
  private String roleName;
  private String roleLevel;
  private long roleLevelUpTime;
  private int serverID;
  private String serverName;
  private String vip;

  public int getDataType() { return dataType; }
  public void setDataType(int dataType) { this.dataType = dataType; }
  public int getMoneyNum() { return moneyNum; }
  public void setMoneyNum(int moneyNum) { this.moneyNum = moneyNum; }
  public long getRoleCreateTime() { return roleCreateTime; }
  public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
  public String getRoleID() { return roleID; }
  public void setRoleID(String roleID) { this.roleID = roleID; }
  public String getRoleName() { return roleName; }
  public void setRoleName(String roleName) { this.roleName = roleName; }
  public String getRoleLevel() { return roleLevel; }
  public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
  public long getRoleLevelUpTime() { return roleLevelUpTime; }
  public void setRoleLevelUpTime(long roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }
  public int getServerID() { return serverID; }
  public void setServerID(int serverID) { this.serverID = serverID; }
  public String getServerName() { return serverName; }
  public void setServerName(String serverName) { this.serverName = serverName; }
  public String getVip() { return vip; }
  public void setVip(String vip) { this.vip = vip; }
}
