package com.zensatia.sysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ssy185.sdk.PayParams;
import com.ssy185.sdk.SuperSYSDK;
import com.ssy185.sdk.UserExtraData;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Checks how the game's pay and role-data calls become SuperSYSDK PayParams and UserExtraData.
 * Each JSON field must reach its matching getter, each role interface must carry its own data
 * type, and a message with a missing key submits nothing. App.launch clears the SDK's recorded
 * payments and extra data and sets the unpaid answer before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
  /**
   * The keys are spelled as the game sends them, and "roldID" is what ends up in getRoleId.
   */
  private static final String PAY = "{\"buyNum\":2,\"coinNum\":600,\"price\":6,\"productId\":\"p6\","
      + "\"productName\":\"钻石\",\"productDesc\":\"600 钻石\",\"roldID\":\"r1\",\"roleLevel\":12,"
      + "\"roleName\":\"主公\",\"serverID\":\"s3\",\"serverName\":\"三服\",\"vip\":\"v2\","
      + "\"extension\":\"order-9\"}";
  /**
   * roleLevel is a string and serverID a number here, and the getters keep those types.
   */
  private static final String ROLE = "{\"moneyNum\":50,\"roleCreateTime\":1700000000,\"roldID\":\"r1\","
      + "\"roleName\":\"主公\",\"roleLevel\":\"12\",\"roleLevelUpTime\":1700000500,\"serverID\":3,"
      + "\"serverName\":\"三服\",\"vip\":\"v2\"}";
  private final SuperSYSDK sdk = SuperSYSDK.getInstance();

  @After
  public void close() {
    App.close();
  }

  @Test
  public void onPayHandsEveryParamToTheSdkAndShowsItsUnpaidAnswer() {
    App.launch(true);
    App.game("onPay", PAY);
    assertEquals(1, sdk.payments.size());
    PayParams p = sdk.payments.get(0);
    assertEquals(2, p.getBuyNum());
    assertEquals(600, p.getCoinNum());
    assertEquals(6, p.getPrice());
    assertEquals("p6", p.getProductId());
    assertEquals("钻石", p.getProductName());
    assertEquals("600 钻石", p.getProductDesc());
    assertEquals("r1", p.getRoleId());
    assertEquals(12, p.getRoleLevel());
    assertEquals("主公", p.getRoleName());
    assertEquals("s3", p.getServerId());
    assertEquals("三服", p.getServerName());
    assertEquals("v2", p.getVip());
    assertEquals("order-9", p.getExtension());
    // Launch set the SDK to answer unpaid, so the failure toast is expected.
    assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aTestsOwnCallMakesTheSdkAnswerPaid() {
    App.launch(true);
    // This must come after launch, because launch resets the answer to unpaid.
    sdk.answerPaid(true);
    App.game("onPay", PAY);
    assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void roleDataGoesToTheSdkWithTheTypeOfEachInterface() {
    App.launch(true);
    String[] names = {"onGameStart", "onEnterServer", "onCreateRole", "onLevelUp"};
    // The expected data type for each interface name at the same index.
    int[] types = {3, 1, 2, 4};
    for (String name : names) {
      App.game(name, ROLE);
    }
    List<UserExtraData> sent = sdk.extraData;
    assertEquals(4, sent.size());
    for (int i = 0; i < types.length; i++) {
      assertEquals(names[i], types[i], sent.get(i).getDataType());
    }
    UserExtraData d = sent.get(0);
    assertEquals(50, d.getMoneyNum());
    assertEquals(1700000000L, d.getRoleCreateTime());
    assertEquals("r1", d.getRoleID());
    assertEquals("主公", d.getRoleName());
    assertEquals("12", d.getRoleLevel());
    assertEquals(1700000500L, d.getRoleLevelUpTime());
    assertEquals(3, d.getServerID());
    assertEquals("三服", d.getServerName());
    assertEquals("v2", d.getVip());
  }

  @Test
  public void aMessageThatLacksAKeySubmitsNothing() {
    App.launch(true);
    // Renaming a single key in each message is enough to stop the submit, so both lists stay
    // empty.
    App.game("onPay", PAY.replace("\"extension\"", "\"ext\""));
    App.game("onLevelUp", ROLE.replace("\"vip\"", "\"v\""));
    assertTrue(sdk.payments.isEmpty());
    assertTrue(sdk.extraData.isEmpty());
  }
}
