/*
 * Describes one commodity in detail: its price range, sales volume, business id, covers,
 * purchasable types and content fragments. The nested types form a tree: the bean holds lists of
 * CommodityType, CommodityCover and CommodityFragment, and each CommodityFragment holds a list of
 * CommodityFragmentFile. All members are plain getters and setters with no checks, so any list may
 * be null and any number is zero until set.
 */
package com.ixronor.partner.healthcare.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike CommodityBean.Commodity, this type keeps commodity_id as a String, so moving an id
 * between the two needs a conversion.
 */
public class CommodityDetailBean {
    private String sumSalesVolume;
    private String minCommodityTypePrice;
    /**
     * The minimum and maximum prices are strings, as in the list bean, and nothing here derives
     * them from the type prices.
     */
    private String maxCommodityTypePrice;
    private String commodity_id;
    private String commodity_name;
    //商品类型
    private List<CommodityType> commodityType;
    //商品封面
    private List<CommodityCover> commodityCover;
    //商品片段
    private List<CommodityFragment> commodityFragment;
    //相应的商城id
    private int business_id;

    /**
     * 0 when never set.
     */
    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    /**
     * Uses this class's own CommodityCover, a separate type from CommodityBean.CommodityCover with
     * the same fields, so a list of one cannot be assigned to the other without copying.
     */
    public List<CommodityCover> getCommodityCover() {
        return commodityCover;
    }

    public void setCommodityCover(List<CommodityCover> commodityCover) {
        this.commodityCover = commodityCover;
    }

    //最低价格
    public String getMinCommodityTypePrice() {
        return minCommodityTypePrice;
    }

    public void setMinCommodityTypePrice(String minCommodityTypePrice) {
        this.minCommodityTypePrice = minCommodityTypePrice;
    }

    //最高价格
    public String getMaxCommodityTypePrice() {
        return maxCommodityTypePrice;
    }

    public void setMaxCommodityTypePrice(String maxCommodityTypePrice) {
        this.maxCommodityTypePrice = maxCommodityTypePrice;
    }

    public String getCommodity_name() {
        return commodity_name;
    }

    public void setCommodity_name(String commodity_name) {
        this.commodity_name = commodity_name;
    }

    public String getCommodity_id() {
        return commodity_id;
    }

    public void setCommodity_id(String commodity_id) {
        this.commodity_id = commodity_id;
    }

    //购买销量
    public String getSumSalesVolume() {
        return sumSalesVolume;
    }

    public void setSumSalesVolume(String sumSalesVolume) {
        this.sumSalesVolume = sumSalesVolume;
    }

    /**
     * Each entry carries its own price, stock, freight and reward; the bean's minimum and maximum
     * prices are stored separately, not computed from these entries.
     */
    public List<CommodityType> getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(List<CommodityType> commodityType) {
        this.commodityType = commodityType;
    }

    /**
     * Each fragment pairs a text description with its own list of files.
     */
    public List<CommodityFragment> getCommodityFragment() {
        return commodityFragment;
    }

    public void setCommodityFragment(List<CommodityFragment> commodityFragment) {
        this.commodityFragment = commodityFragment;
    }

    /**
     * Has the same six URL fields as CommodityBean.CommodityCover but is a separate class.
     */
    public static class CommodityCover {
        private String commodity_cover_url;
        private String commodity_cover_compress_url;
        private String commodity_cover_compress_url_high;
        private String commodity_cover_compress_url_wide;
        private String commodity_cover_url_high;
        private String commodity_cover_url_wide;

        public String getCommodity_cover_url_wide() {
            return commodity_cover_url_wide;
        }

        public void setCommodity_cover_url_wide(String commodity_cover_url_wide) {
            this.commodity_cover_url_wide = commodity_cover_url_wide;
        }

        public String getCommodity_cover_url() {
            return commodity_cover_url;
        }

        public void setCommodity_cover_url(String commodity_cover_url) {
            this.commodity_cover_url = commodity_cover_url;
        }

        public String getCommodity_cover_compress_url_high() {
            return commodity_cover_compress_url_high;
        }

        public void setCommodity_cover_compress_url_high(String commodity_cover_compress_url_high) {
            this.commodity_cover_compress_url_high = commodity_cover_compress_url_high;
        }

        public String getCommodity_cover_compress_url_wide() {
            return commodity_cover_compress_url_wide;
        }

        public void setCommodity_cover_compress_url_wide(String commodity_cover_compress_url_wide) {
            this.commodity_cover_compress_url_wide = commodity_cover_compress_url_wide;
        }

        public String getCommodity_cover_url_high() {
            return commodity_cover_url_high;
        }

        public void setCommodity_cover_url_high(String commodity_cover_url_high) {
            this.commodity_cover_url_high = commodity_cover_url_high;
        }

        public String getCommodity_cover_compress_url() {
            return commodity_cover_compress_url;
        }

        public void setCommodity_cover_compress_url(String commodity_cover_compress_url) {
            this.commodity_cover_compress_url = commodity_cover_compress_url;
        }
    }

    /**
     * The only nested type here that implements Serializable, so a single type entry can go
     * through Java serialization on its own, for example into an Android Bundle. The enclosing
     * bean does not implement it.
     */
    public static class CommodityType implements Serializable {
        //商品类型id
        private int commodity_type_id;
        //商品类型名称
        private String commodity_type_name;
        //商品类型价格
        private String commodity_type_price;
        //商品类型库存
        private int commodity_type_stock;
        //邮费
        private String freight;
        //奖励
        private String reward;

        public int getCommodity_type_id() {
            return commodity_type_id;
        }

        public void setCommodity_type_id(int commodity_type_id) {
            this.commodity_type_id = commodity_type_id;
        }

        public String getCommodity_type_name() {
            return commodity_type_name;
        }

        public void setCommodity_type_name(String commodity_type_name) {
            this.commodity_type_name = commodity_type_name;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        /**
         * An int that is 0 when unset; no bound is enforced here.
         */
        public int getCommodity_type_stock() {
            return commodity_type_stock;
        }

        public void setCommodity_type_stock(int commodity_type_stock) {
            this.commodity_type_stock = commodity_type_stock;
        }

        /**
         * Price, freight and reward are strings, so any sum of price and freight has to be done by
         * the reader after parsing.
         */
        public String getCommodity_type_price() {
            return commodity_type_price;
        }

        public void setCommodity_type_price(String commodity_type_price) {
            this.commodity_type_price = commodity_type_price;
        }

        public String getFreight() {
            return freight;
        }

        public void setFreight(String freight) {
            this.freight = freight;
        }
    }

    /**
     * Its id is a String, and its file list may be null when unset.
     */
    public static class CommodityFragment {
        //商品片段id
        private String commodity_fragment_id;
        //文本描述
        private String fragment_text_describe;
        //商品片段文件
        private List<CommodityFragmentFile> commodityFragmentFile;

        public String getCommodity_fragment_id() {
            return commodity_fragment_id;
        }

        public void setCommodity_fragment_id(String commodity_fragment_id) {
            this.commodity_fragment_id = commodity_fragment_id;
        }

        public String getFragment_text_describe() {
            return fragment_text_describe;
        }

        public void setFragment_text_describe(String fragment_text_describe) {
            this.fragment_text_describe = fragment_text_describe;
        }

        public List<CommodityFragmentFile> getCommodityFragmentFile() {
            return commodityFragmentFile;
        }

        public void setCommodityFragmentFile(List<CommodityFragmentFile> commodityFragmentFile) {
            this.commodityFragmentFile = commodityFragmentFile;
        }
    }

    /**
     * Describes one file of a fragment: an int type code, a URL, two double dimensions and a list
     * of plain cover strings rather than cover objects.
     */
    public static class CommodityFragmentFile {
        //商品片段文件id
        private String commodity_fragment_file_id;
        //文件类型
        private int fragment_type;
        //商品文件url
        private String fragment_url;
        //商品文件高度
        private double fragment_url_high;
        //商品文件宽度
        private double fragment_url_wide;
        //商品文件封面
        private List<String> commodityFragmentFileCover;

        /**
         * An int code that this class leaves to readers to interpret; 0 when unset.
         */
        public int getFragment_type() {
            return fragment_type;
        }

        public void setFragment_type(int fragment_type) {
            this.fragment_type = fragment_type;
        }

        /**
         * Both dimensions are doubles that stay 0.0 when unset, so a ratio taken from them needs a
         * check for zero.
         */
        public double getFragment_url_high() {
            return fragment_url_high;
        }

        public void setFragment_url_high(double fragment_url_high) {
            this.fragment_url_high = fragment_url_high;
        }

        public double getFragment_url_wide() {
            return fragment_url_wide;
        }

        public void setFragment_url_wide(double fragment_url_wide) {
            this.fragment_url_wide = fragment_url_wide;
        }

        public String getCommodity_fragment_file_id() {
            return commodity_fragment_file_id;
        }

        public void setCommodity_fragment_file_id(String commodity_fragment_file_id) {
            this.commodity_fragment_file_id = commodity_fragment_file_id;
        }

        public String getFragment_url() {
            return fragment_url;
        }

        public void setFragment_url(String fragment_url) {
            this.fragment_url = fragment_url;
        }

        /**
         * Plain strings rather than CommodityCover objects, so fragment covers have none of the
         * compressed or sized URL variants.
         */
        public List<String> getCommodityFragmentFileCover() {
            return commodityFragmentFileCover;
        }

        public void setCommodityFragmentFileCover(List<String> commodityFragmentFileCover) {
            this.commodityFragmentFileCover = commodityFragmentFileCover;
        }
    }
}
