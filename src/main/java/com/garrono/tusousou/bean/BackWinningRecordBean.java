/*
 * Wraps a list of nested WinningRecord entries, each holding a prize name and a win time as text.
 */
package com.garrono.tusousou.bean;

import java.util.List;

/**
 * The data of /user/winningRecord: the signed-in user's lottery wins, newest first.
 */
public class BackWinningRecordBean {
    private List<WinningRecord> list;

    public List<WinningRecord> getList() {
        return list;
    }

    public void setList(List<WinningRecord> list) {
        this.list = list;
    }

    /**
     * Static nested class, so records are built without an outer instance; winTime is a String, so
     * ordering or date arithmetic needs the caller to parse it.
     */
    public static class WinningRecord {
        private String prizeName;//奖品名称
        private String winTime;//中奖时间

        public String getPrizeName() {
            return prizeName;
        }

        public void setPrizeName(String prizeName) {
            this.prizeName = prizeName;
        }

        public String getWinTime() {
            return winTime;
        }

        public void setWinTime(String winTime) {
            this.winTime = winTime;
        }
    }
}
