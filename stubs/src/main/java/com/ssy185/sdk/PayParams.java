/*
 * Plain holder whose getters and setters store and return each field unchanged, with no checks;
 * unset ints read 0 and unset strings null.
 */
package com.ssy185.sdk;

/**
 * Stand-in for the channel SDK's pay request: what the game buys and for which role.
 */
public class PayParams {
  private int buyNum;
  private int coinNum;
  private int price;
  private String productId;
  private String productName;
  private String productDesc;
  private String roleId;
  private int roleLevel;
  private String roleName;
  private String serverId;
  private String serverName;
  private String vip;
  private String extension;

  public int getBuyNum() { return buyNum; }
  public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
  public int getCoinNum() { return coinNum; }
  public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
  public int getPrice() { return price; }
  public void setPrice(int price) { this.price = price; }
  public String getProductId() { return productId; }
  public void setProductId(String productId) { this.productId = productId; }
  public String getProductName() { return productName; }
  public void setProductName(String productName) { this.productName = productName; }
  public String getProductDesc() { return productDesc; }
  public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
  public String getRoleId() { return roleId; }
  public void setRoleId(String roleId) { this.roleId = roleId; }
  public int getRoleLevel() { return roleLevel; }
  public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
  public String getRoleName() { return roleName; }
  public void setRoleName(String roleName) { this.roleName = roleName; }
  public String getServerId() { return serverId; }
  public void setServerId(String serverId) { this.serverId = serverId; }
  public String getServerName() { return serverName; }
  public void setServerName(String serverName) { this.serverName = serverName; }
  public String getVip() { return vip; }
  public void setVip(String vip) { this.vip = vip; }
  public String getExtension() { return extension; }
  public void setExtension(String extension) { this.extension = extension; }
}
