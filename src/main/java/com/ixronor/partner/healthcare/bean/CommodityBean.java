/*
 * Holds one page of commodity list data: the commodity records plus pageTotal, each record
 * carrying its own cover list. The adapter reads each Commodity's id, name, minimum price, sales
 * volume and cover list, and reads only the original and compressed URLs from each CommodityCover.
 * Prices and sales volume are kept as strings, so any formatting or arithmetic happens in the code
 * that reads them.
 */
package com.ixronor.partner.healthcare.bean;

import java.util.List;

public class CommodityBean {
	/**
	 * Null until set; the adapter calls size on the list it gets, so it needs a non-null list.
	 */
	private List<Commodity> commodity;
	/**
	 * An int, so 0 when never set.
	 */
	private int pageTotal;

	public List<Commodity> getCommodity() {
		return commodity;
	}

	public void setCommodity(List<Commodity> commodity) {
		this.commodity = commodity;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

	/**
	 * The int id, autoboxed, is the key of the adapter's two caches, so two records sharing an id
	 * share one cache entry.
	 */
	public static class Commodity {
		//发布时间
		private long establish_time;
		//商品id
		private int commodity_id;
		//商品名称
		private String commodity_name;
		//最低价格
		private String minCommodityTypePrice;
		//最高价格
		private String maxCommodityTypePrice;
		//商品封面
		private List<CommodityCover> commodityCover;
		//购买销量
		private String sumSalesVolume;

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

		/**
		 * Kept as a string and handed to CommonUtils.formatPrice by the adapter without being
		 * parsed here.
		 */
		public String getMinCommodityTypePrice() {
			return minCommodityTypePrice;
		}

		public void setMinCommodityTypePrice(String minCommodityTypePrice) {
			this.minCommodityTypePrice = minCommodityTypePrice;
		}

		/**
		 * Null means no figure, and the adapter then shows a count of zero.
		 */
		public String getSumSalesVolume() {
			return sumSalesVolume;
		}

		public void setSumSalesVolume(String sumSalesVolume) {
			this.sumSalesVolume = sumSalesVolume;
		}

		public int getCommodity_id() {
			return commodity_id;
		}

		public void setCommodity_id(int commodity_id) {
			this.commodity_id = commodity_id;
		}

		public String getCommodity_name() {
			return commodity_name;
		}

		public void setCommodity_name(String commodity_name) {
			this.commodity_name = commodity_name;
		}

		public String getMaxCommodityTypePrice() {
			return maxCommodityTypePrice;
		}

		public void setMaxCommodityTypePrice(String maxCommodityTypePrice) {
			this.maxCommodityTypePrice = maxCommodityTypePrice;
		}

		/**
		 * A null or empty list sends the adapter to the no-image layout, one element to the
		 * single-image layout, and more to the three-image layout.
		 */
		public List<CommodityCover> getCommodityCover() {
			return commodityCover;
		}

		public void setCommodityCover(List<CommodityCover> commodityCover) {
			this.commodityCover = commodityCover;
		}
	}

	/**
	 * Six URL variants per cover; the adapter loads commodity_cover_url and stores
	 * commodity_cover_compress_url, and reads none of the high or wide variants.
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
}
