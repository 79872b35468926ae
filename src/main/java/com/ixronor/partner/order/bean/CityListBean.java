/*
 * Holds the three-level province, city and region tree whose shape is shown in the class comment;
 * each level is a list of the next one down. Province has only a short name, while city and region
 * entries carry both a short name and a full name. A picker walks it top-down: the chosen
 * province's citys list, then the chosen city's regions list.
 */
package com.ixronor.partner.order.bean;

import java.util.List;

/**
 * 省市区数据实体类（解析 AppConfig.cityData）
 * province : [{"name":"省","citys":[{"name":"市","fullname":"市全称","regions":[{"name":"区","fullname":"区全称"}]}]}]
 */
public class CityListBean {

    /**
     * Top of the tree; left null until something sets it, so callers should check before
     * iterating.
     */
    private List<Province> province;

    public List<Province> getProvince() {
        return province;
    }

    public void setProvince(List<Province> province) {
        this.province = province;
    }

    public static class Province {
        private String name;
        /**
         * Cities in this province; the field name citys matches the data key, so renaming it would
         * break filling.
         */
        private List<Citys> citys;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Citys> getCitys() {
            return citys;
        }

        public void setCitys(List<Citys> citys) {
            this.citys = citys;
        }
    }

    public static class Citys {
        private String name;
        private String fullname;
        /**
         * Regions of this city, each with its own short name and full name.
         */
        private List<Regions> regions;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public List<Regions> getRegions() {
            return regions;
        }

        public void setRegions(List<Regions> regions) {
            this.regions = regions;
        }
    }

    /**
     * Bottom level of the tree; it has no list below it.
     */
    public static class Regions {
        private String name;
        private String fullname;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }
    }
}
