/*
 * Maps PolyArtInfo objects to and from rows of the SQLite table `PolyArtInfo` for DBFlow's
 * ModelAdapter. The static Property fields name each column for typed queries, and getProperty
 * turns a column name back into one of them. The bind methods copy model fields into ContentValues
 * or into the numbered ? slots of the SQL strings at the bottom, and loadFromCursor copies a row
 * back into a model. Those SQL strings and the bind methods must list the 19 columns in the same
 * order, with `name` as the primary key that update, delete and exists match on. Booleans are
 * stored as INTEGER 1 or 0.
 */
package com.obtetro.dbflow;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class PolyArtInfo_Table extends ModelAdapter<PolyArtInfo> {
    /**
     * Primary key column; getPrimaryConditionClause, the update WHERE slot and the delete
     * statement all match rows on this value alone.
     */
    public static final Property<String> name = new Property<>(PolyArtInfo.class, "name");

    public static final Property<Boolean> isOpenBlackStyle = new Property<>(PolyArtInfo.class, "isOpenBlackStyle");

    public static final Property<String> startTime = new Property<>(PolyArtInfo.class, "startTime");

    public static final Property<String> endTime = new Property<>(PolyArtInfo.class, "endTime");

    public static final Property<Boolean> isOpenBackgroundSound = new Property<>(PolyArtInfo.class, "isOpenBackgroundSound");

    public static final Property<Boolean> isOpenClickSound = new Property<>(PolyArtInfo.class, "isOpenClickSound");

    public static final Property<Integer> hintCount = new Property<>(PolyArtInfo.class, "hintCount");

    public static final Property<Integer> rewardCountToday = new Property<>(PolyArtInfo.class, "rewardCountToday");

    public static final Property<Integer> rewardCountTotal = new Property<>(PolyArtInfo.class, "rewardCountTotal");

    public static final Property<Integer> versionCode = new Property<>(PolyArtInfo.class, "versionCode");

    public static final Property<String> versionName = new Property<>(PolyArtInfo.class, "versionName");

    public static final Property<Boolean> isHaveShowRateUsWindow = new Property<>(PolyArtInfo.class, "isHaveShowRateUsWindow");

    public static final Property<Boolean> isFirstCompleteTemplate = new Property<>(PolyArtInfo.class, "isFirstCompleteTemplate");

    public static final Property<Integer> templateRate = new Property<>(PolyArtInfo.class, "templateRate");

    public static final Property<Integer> rateUsCount = new Property<>(PolyArtInfo.class, "rateUsCount");

    public static final Property<Integer> clickLateCount = new Property<>(PolyArtInfo.class, "clickLateCount");

    public static final Property<Integer> templateFinishCount = new Property<>(PolyArtInfo.class, "templateFinishCount");

    public static final Property<Boolean> isShowRateUsWindow = new Property<>(PolyArtInfo.class, "isShowRateUsWindow");

    public static final Property<Integer> restInterstitialTime = new Property<>(PolyArtInfo.class, "restInterstitialTime");


    /**
     * Listed in the same column order as getCreationQuery and getCompiledStatementQuery, so a
     * change to one of these needs the same change in the others.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{name, isOpenBlackStyle, startTime, endTime, isOpenBackgroundSound, isOpenClickSound, hintCount, rewardCountToday, rewardCountTotal, versionCode, versionName, isHaveShowRateUsWindow, isFirstCompleteTemplate, templateRate, rateUsCount, clickLateCount, templateFinishCount, isShowRateUsWindow, restInterstitialTime};

    public PolyArtInfo_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<PolyArtInfo> getModelClass() {
        return PolyArtInfo.class;
    }

    @Override
    public final PolyArtInfo newInstance() {
        return new PolyArtInfo();
    }

    @Override
    public final Property getProperty(String columnName) {
        // quoteIfNeeded wraps a bare name in backticks, so both "hintCount" and "`hintCount`"
        // reach the case labels below, which are all written quoted.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`name`": {
                return name;
            }
            case "`isOpenBlackStyle`": {
                return isOpenBlackStyle;
            }
            case "`startTime`": {
                return startTime;
            }
            case "`endTime`": {
                return endTime;
            }
            case "`isOpenBackgroundSound`": {
                return isOpenBackgroundSound;
            }
            case "`isOpenClickSound`": {
                return isOpenClickSound;
            }
            case "`hintCount`": {
                return hintCount;
            }
            case "`rewardCountToday`": {
                return rewardCountToday;
            }
            case "`rewardCountTotal`": {
                return rewardCountTotal;
            }
            case "`versionCode`": {
                return versionCode;
            }
            case "`versionName`": {
                return versionName;
            }
            case "`isHaveShowRateUsWindow`": {
                return isHaveShowRateUsWindow;
            }
            case "`isFirstCompleteTemplate`": {
                return isFirstCompleteTemplate;
            }
            case "`templateRate`": {
                return templateRate;
            }
            case "`rateUsCount`": {
                return rateUsCount;
            }
            case "`clickLateCount`": {
                return clickLateCount;
            }
            case "`templateFinishCount`": {
                return templateFinishCount;
            }
            case "`isShowRateUsWindow`": {
                return isShowRateUsWindow;
            }
            case "`restInterstitialTime`": {
                return restInterstitialTime;
            }
            // Any name not in the table lands here, including one that differs only in letter
            // case, since the switch compares strings exactly.
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, PolyArtInfo model) {
        // Keys are quoted column names; the key is read straight from the field while every other
        // value comes through a getter.
        values.put("`name`", model.name);
        // Booleans become 1 or 0 here and in both statement binders, which matches the INTEGER
        // column type and what loadFromCursor reads back with getBoolean.
        values.put("`isOpenBlackStyle`", model.isOpenBlackStyle() ? 1 : 0);
        values.put("`startTime`", model.getStartTime());
        values.put("`endTime`", model.getEndTime());
        values.put("`isOpenBackgroundSound`", model.isOpenBackgroundSound() ? 1 : 0);
        values.put("`isOpenClickSound`", model.isOpenClickSound() ? 1 : 0);
        values.put("`hintCount`", model.getHintCount());
        values.put("`rewardCountToday`", model.getRewardCountToday());
        values.put("`rewardCountTotal`", model.getRewardCountTotal());
        values.put("`versionCode`", model.getVersionCode());
        values.put("`versionName`", model.getVersionName());
        values.put("`isHaveShowRateUsWindow`", model.isHaveShowRateUsWindow() ? 1 : 0);
        values.put("`isFirstCompleteTemplate`", model.isFirstCompleteTemplate() ? 1 : 0);
        values.put("`templateRate`", model.getTemplateRate());
        values.put("`rateUsCount`", model.getRateUsCount());
        values.put("`clickLateCount`", model.getClickLateCount());
        values.put("`templateFinishCount`", model.getTemplateFinishCount());
        values.put("`isShowRateUsWindow`", model.isShowRateUsWindow() ? 1 : 0);
        values.put("`restInterstitialTime`", model.getRestInterstitialTime());
    }

    /**
     * start shifts every slot, so the caller can put these 19 values after other parameters; with
     * start 0, name fills slot 1 and restInterstitialTime fills slot 19, matching the INSERT
     * column list.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, PolyArtInfo model, int start) {
        // bindStringOrNull binds SQL NULL when the string is null, so text columns can hold NULL,
        // the key included, since the table declares no NOT NULL.
        statement.bindStringOrNull(1 + start, model.name);
        statement.bindLong(2 + start, model.isOpenBlackStyle() ? 1 : 0);
        statement.bindStringOrNull(3 + start, model.getStartTime());
        statement.bindStringOrNull(4 + start, model.getEndTime());
        statement.bindLong(5 + start, model.isOpenBackgroundSound() ? 1 : 0);
        statement.bindLong(6 + start, model.isOpenClickSound() ? 1 : 0);
        statement.bindLong(7 + start, model.getHintCount());
        statement.bindLong(8 + start, model.getRewardCountToday());
        statement.bindLong(9 + start, model.getRewardCountTotal());
        statement.bindLong(10 + start, model.getVersionCode());
        statement.bindStringOrNull(11 + start, model.getVersionName());
        statement.bindLong(12 + start, model.isHaveShowRateUsWindow() ? 1 : 0);
        statement.bindLong(13 + start, model.isFirstCompleteTemplate() ? 1 : 0);
        statement.bindLong(14 + start, model.getTemplateRate());
        statement.bindLong(15 + start, model.getRateUsCount());
        statement.bindLong(16 + start, model.getClickLateCount());
        statement.bindLong(17 + start, model.getTemplateFinishCount());
        statement.bindLong(18 + start, model.isShowRateUsWindow() ? 1 : 0);
        statement.bindLong(19 + start, model.getRestInterstitialTime());
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, PolyArtInfo model) {
        // Slots 1 to 19 fill the SET list of getUpdateStatementQuery in its order.
        statement.bindStringOrNull(1, model.name);
        statement.bindLong(2, model.isOpenBlackStyle() ? 1 : 0);
        statement.bindStringOrNull(3, model.getStartTime());
        statement.bindStringOrNull(4, model.getEndTime());
        statement.bindLong(5, model.isOpenBackgroundSound() ? 1 : 0);
        statement.bindLong(6, model.isOpenClickSound() ? 1 : 0);
        statement.bindLong(7, model.getHintCount());
        statement.bindLong(8, model.getRewardCountToday());
        statement.bindLong(9, model.getRewardCountTotal());
        statement.bindLong(10, model.getVersionCode());
        statement.bindStringOrNull(11, model.getVersionName());
        statement.bindLong(12, model.isHaveShowRateUsWindow() ? 1 : 0);
        statement.bindLong(13, model.isFirstCompleteTemplate() ? 1 : 0);
        statement.bindLong(14, model.getTemplateRate());
        statement.bindLong(15, model.getRateUsCount());
        statement.bindLong(16, model.getClickLateCount());
        statement.bindLong(17, model.getTemplateFinishCount());
        statement.bindLong(18, model.isShowRateUsWindow() ? 1 : 0);
        statement.bindLong(19, model.getRestInterstitialTime());
        // Slot 20 is the WHERE `name`=? of the update, so the row is found by the model's current
        // name and the SET on `name` writes that same value back.
        statement.bindStringOrNull(20, model.name);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, PolyArtInfo model) {
        // Fills the single ? of getDeleteStatementQuery with the key.
        statement.bindStringOrNull(1, model.name);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, PolyArtInfo model) {
        // Text and int columns go through the OrDefault readers, which fall back to a default when
        // the column is missing from the cursor or holds NULL.
        model.name = cursor.getStringOrDefault("name");
        // getColumnIndex gives -1 when the cursor's projection lacks the column; either that or a
        // NULL value leaves the flag false instead of failing the read.
        int index_isOpenBlackStyle = cursor.getColumnIndex("isOpenBlackStyle");
        if (index_isOpenBlackStyle != -1 && !cursor.isNull(index_isOpenBlackStyle)) {
            model.setOpenBlackStyle(cursor.getBoolean(index_isOpenBlackStyle));
        } else {
            model.setOpenBlackStyle(false);
        }
        model.setStartTime(cursor.getStringOrDefault("startTime"));
        model.setEndTime(cursor.getStringOrDefault("endTime"));
        int index_isOpenBackgroundSound = cursor.getColumnIndex("isOpenBackgroundSound");
        if (index_isOpenBackgroundSound != -1 && !cursor.isNull(index_isOpenBackgroundSound)) {
            model.setOpenBackgroundSound(cursor.getBoolean(index_isOpenBackgroundSound));
        } else {
            model.setOpenBackgroundSound(false);
        }
        int index_isOpenClickSound = cursor.getColumnIndex("isOpenClickSound");
        if (index_isOpenClickSound != -1 && !cursor.isNull(index_isOpenClickSound)) {
            model.setOpenClickSound(cursor.getBoolean(index_isOpenClickSound));
        } else {
            model.setOpenClickSound(false);
        }
        // Ints follow the same fallback, so a missing or NULL count loads as the reader's default.
        model.setHintCount(cursor.getIntOrDefault("hintCount"));
        model.setRewardCountToday(cursor.getIntOrDefault("rewardCountToday"));
        model.setRewardCountTotal(cursor.getIntOrDefault("rewardCountTotal"));
        model.setVersionCode(cursor.getIntOrDefault("versionCode"));
        model.setVersionName(cursor.getStringOrDefault("versionName"));
        int index_isHaveShowRateUsWindow = cursor.getColumnIndex("isHaveShowRateUsWindow");
        if (index_isHaveShowRateUsWindow != -1 && !cursor.isNull(index_isHaveShowRateUsWindow)) {
            model.setHaveShowRateUsWindow(cursor.getBoolean(index_isHaveShowRateUsWindow));
        } else {
            model.setHaveShowRateUsWindow(false);
        }
        int index_isFirstCompleteTemplate = cursor.getColumnIndex("isFirstCompleteTemplate");
        if (index_isFirstCompleteTemplate != -1 && !cursor.isNull(index_isFirstCompleteTemplate)) {
            model.setFirstCompleteTemplate(cursor.getBoolean(index_isFirstCompleteTemplate));
        } else {
            model.setFirstCompleteTemplate(false);
        }
        model.setTemplateRate(cursor.getIntOrDefault("templateRate"));
        model.setRateUsCount(cursor.getIntOrDefault("rateUsCount"));
        model.setClickLateCount(cursor.getIntOrDefault("clickLateCount"));
        model.setTemplateFinishCount(cursor.getIntOrDefault("templateFinishCount"));
        // Same missing-or-NULL rule as the other boolean columns, falling back to false.
        int index_isShowRateUsWindow = cursor.getColumnIndex("isShowRateUsWindow");
        if (index_isShowRateUsWindow != -1 && !cursor.isNull(index_isShowRateUsWindow)) {
            model.setShowRateUsWindow(cursor.getBoolean(index_isShowRateUsWindow));
        } else {
            model.setShowRateUsWindow(false);
        }
        model.setRestInterstitialTime(cursor.getIntOrDefault("restInterstitialTime"));
    }

    @Override
    public final boolean exists(PolyArtInfo model, DatabaseWrapper wrapper) {
        // Counts rows whose name equals the model's name; hasData is true when that count is above
        // zero, which lets the caller choose between insert and update.
        return SQLite.selectCountOf()
                .from(PolyArtInfo.class).where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(PolyArtInfo model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The clause holds only the key column, so two models with the same name count as the same
        // row whatever their other fields.
        clause.and(name.eq(model.name));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated runs harmless on an existing table; it never alters an
        // existing table, so added columns need a separate migration.
        return "CREATE TABLE IF NOT EXISTS `PolyArtInfo`(`name` TEXT, `isOpenBlackStyle` INTEGER, `startTime` TEXT, `endTime` TEXT, `isOpenBackgroundSound` INTEGER, `isOpenClickSound` INTEGER, `hintCount` INTEGER, `rewardCountToday` INTEGER, `rewardCountTotal` INTEGER, `versionCode` INTEGER, `versionName` TEXT, `isHaveShowRateUsWindow` INTEGER, `isFirstCompleteTemplate` INTEGER, `templateRate` INTEGER, `rateUsCount` INTEGER, `clickLateCount` INTEGER, `templateFinishCount` INTEGER, `isShowRateUsWindow` INTEGER, `restInterstitialTime` INTEGER, PRIMARY KEY(`name`))";
    }

    @Override
    public final String getTableName() {
        // Backticked so the name can be spliced into SQL as is.
        return "`PolyArtInfo`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Twenty placeholders: 19 SET values and the key in the WHERE, filled by
        // bindToUpdateStatement.
        return "UPDATE `PolyArtInfo` SET `name`=?,`isOpenBlackStyle`=?,`startTime`=?,`endTime`=?,`isOpenBackgroundSound`=?,`isOpenClickSound`=?,`hintCount`=?,`rewardCountToday`=?,`rewardCountTotal`=?,`versionCode`=?,`versionName`=?,`isHaveShowRateUsWindow`=?,`isFirstCompleteTemplate`=?,`templateRate`=?,`rateUsCount`=?,`clickLateCount`=?,`templateFinishCount`=?,`isShowRateUsWindow`=?,`restInterstitialTime`=? WHERE `name`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // The 19 placeholders match slots 1 to 19 of bindToInsertStatement when start is 0.
        return "INSERT INTO `PolyArtInfo`(`name`,`isOpenBlackStyle`,`startTime`,`endTime`,`isOpenBackgroundSound`,`isOpenClickSound`,`hintCount`,`rewardCountToday`,`rewardCountTotal`,`versionCode`,`versionName`,`isHaveShowRateUsWindow`,`isFirstCompleteTemplate`,`templateRate`,`rateUsCount`,`clickLateCount`,`templateFinishCount`,`isShowRateUsWindow`,`restInterstitialTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // One placeholder, filled with the key by bindToDeleteStatement.
        return "DELETE FROM `PolyArtInfo` WHERE `name`=?";
    }
}
