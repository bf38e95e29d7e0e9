package com.zennolio.uestc.activity;

import com.zennolio.uestc.entity.BizGoods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城(送水)购物车的全局数据，与 App 的购物车分开
 */
public class WaterApp
{

    /** 购物车所有商品信息 **/
    public static List<BizGoods> shoppingCarMsg                = new ArrayList<BizGoods>();

    /** 所有商品的总价格 **/
    public static BigDecimal     price                         = new BigDecimal("0");

    /** 标志用户是否重新登录 **/
    public static boolean        isReLogin                     = true;

    /** 所有订单的数量 **/
    public static int            order_sum;
}
