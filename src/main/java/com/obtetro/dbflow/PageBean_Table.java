/*
 * Maps PageBean objects to and from the PageBean table. It gives the SQL to create the table and
 * to insert, update and delete rows. It binds bean fields to statement parameters and fills beans
 * from query cursors. Columns appear in one fixed order, pageBeanId first and isOffline last, in
 * ALL_COLUMN_PROPERTIES, in the insert and update SQL and in every bind method. A new column must
 * go in at the same position in all of these. Rows are matched by pageBeanId alone for exists,
 * update and delete, and only the nine stored fields are handled.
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

/**
 * Description ：This is the custom Template database management class, which has basic add, delete, change, and query operations.
 */

public final class PageBean_Table extends ModelAdapter<com.obtetro.dbflow.PageBean> {
  /**
   * Primary Key
   */
  public static final Property<Integer> pageBeanId = new Property<Integer>(com.obtetro.dbflow.PageBean.class, "pageBeanId");

  /**
   * Each Property names one column for typed query conditions. For example, name.eq(x) gives a
   * WHERE on the name column, as DBFlowUtils uses it.
   */
  public static final Property<String> name = new Property<String>(com.obtetro.dbflow.PageBean.class, "name");

  public static final Property<String> thumbnailUrl = new Property<String>(com.obtetro.dbflow.PageBean.class, "thumbnailUrl");

  public static final Property<String> contentUrl = new Property<String>(com.obtetro.dbflow.PageBean.class, "contentUrl");

  public static final Property<String> updateTime = new Property<String>(com.obtetro.dbflow.PageBean.class, "updateTime");

  public static final Property<String> activeTime = new Property<String>(com.obtetro.dbflow.PageBean.class, "activeTime");

  public static final Property<Integer> saleType = new Property<Integer>(com.obtetro.dbflow.PageBean.class, "saleType");

  public static final Property<Integer> sequence = new Property<Integer>(com.obtetro.dbflow.PageBean.class, "sequence");

  /**
   * 0: In Use, 1: Offline
   */
  public static final Property<Boolean> isOffline = new Property<Boolean>(com.obtetro.dbflow.PageBean.class, "isOffline");

  /**
   * Same order as the insert SQL and the bind methods. getAllColumnProperties returns this shared
   * array itself, not a copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{pageBeanId,name,thumbnailUrl,contentUrl,updateTime,activeTime,saleType,sequence,isOffline};

  public PageBean_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<com.obtetro.dbflow.PageBean> getModelClass() {
    return com.obtetro.dbflow.PageBean.class;
  }

  @Override
  public final com.obtetro.dbflow.PageBean newInstance() {
    return new com.obtetro.dbflow.PageBean();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks to a bare name, so both name and `name` match the case for
    // `name`. Any other name, including a column of another table, reaches the default and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch(columnName) {
      case "`pageBeanId`": {
        return pageBeanId;
      }
      case "`name`": {
        return name;
      }
      case "`thumbnailUrl`": {
        return thumbnailUrl;
      }
      case "`contentUrl`": {
        return contentUrl;
      }
      case "`updateTime`": {
        return updateTime;
      }
      case "`activeTime`": {
        return activeTime;
      }
      case "`saleType`": {
        return saleType;
      }
      case "`sequence`": {
        return sequence;
      }
      case "`isOffline`": {
        return isOffline;
      }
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
  public final void bindToInsertValues(ContentValues values, com.obtetro.dbflow.PageBean model) {
    // Keys carry backticks to match the quoted column names. The boolean goes in as 1 or 0 because
    // isOffline is an INTEGER column.
    values.put("`pageBeanId`", model.getPageBeanId());
    values.put("`name`", model.getName());
    values.put("`thumbnailUrl`", model.getThumbnailUrl());
    values.put("`contentUrl`", model.getContentUrl());
    values.put("`updateTime`", model.getUpdateTime());
    values.put("`activeTime`", model.getActiveTime());
    values.put("`saleType`", model.getSaleType());
    values.put("`sequence`", model.getSequence());
    values.put("`isOffline`", model.isOffline() ? 1 : 0);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, com.obtetro.dbflow.PageBean model, int start) {
    // Parameters are 1-based and shifted by start. With start 0, pageBeanId binds to the first ?
    // and isOffline to the ninth, in the column order of getCompiledStatementQuery.
    statement.bindLong(1 + start, model.getPageBeanId());
    // bindStringOrNull binds SQL NULL for a null string, so a bean with no name still inserts.
    statement.bindStringOrNull(2 + start, model.getName());
    statement.bindStringOrNull(3 + start, model.getThumbnailUrl());
    statement.bindStringOrNull(4 + start, model.getContentUrl());
    statement.bindStringOrNull(5 + start, model.getUpdateTime());
    statement.bindStringOrNull(6 + start, model.getActiveTime());
    statement.bindLong(7 + start, model.getSaleType());
    statement.bindLong(8 + start, model.getSequence());
    statement.bindLong(9 + start, model.isOffline() ? 1 : 0);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, com.obtetro.dbflow.PageBean model) {
    // Ten parameters: nine for the SET list, then the tenth, the bean's id again, for WHERE.
    // Because the WHERE uses the bean's current id, only a row already holding that id is updated.
    statement.bindLong(1, model.getPageBeanId());
    statement.bindStringOrNull(2, model.getName());
    statement.bindStringOrNull(3, model.getThumbnailUrl());
    statement.bindStringOrNull(4, model.getContentUrl());
    statement.bindStringOrNull(5, model.getUpdateTime());
    statement.bindStringOrNull(6, model.getActiveTime());
    statement.bindLong(7, model.getSaleType());
    statement.bindLong(8, model.getSequence());
    statement.bindLong(9, model.isOffline() ? 1 : 0);
    statement.bindLong(10, model.getPageBeanId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, com.obtetro.dbflow.PageBean model) {
    // Only the key is bound, matching the single ? in getDeleteStatementQuery.
    statement.bindLong(1, model.getPageBeanId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, com.obtetro.dbflow.PageBean model) {
    // The OrDefault reads return 0 or null when a column is missing from the cursor or holds NULL.
    // A partial select therefore leaves the unselected fields at those defaults.
    model.setPageBeanId(cursor.getIntOrDefault("pageBeanId"));
    model.setName(cursor.getStringOrDefault("name"));
    model.setThumbnailUrl(cursor.getStringOrDefault("thumbnailUrl"));
    model.setContentUrl(cursor.getStringOrDefault("contentUrl"));
    model.setUpdateTime(cursor.getStringOrDefault("updateTime"));
    model.setActiveTime(cursor.getStringOrDefault("activeTime"));
    model.setSaleType(cursor.getIntOrDefault("saleType"));
    model.setSequence(cursor.getIntOrDefault("sequence"));
    // The boolean is handled by hand. A missing column (index -1) or SQL NULL gives false, and
    // otherwise the stored integer is read as a boolean, so 1 gives true.
    int index_isOffline = cursor.getColumnIndex("isOffline");
    if(index_isOffline != -1 && !cursor.isNull(index_isOffline)) {
      model.setOffline(cursor.getBoolean(index_isOffline));
    } else {
      model.setOffline(false);
    }
  }

  @Override
  public final boolean exists(com.obtetro.dbflow.PageBean model, DatabaseWrapper wrapper) {
    // Counts rows whose key equals the bean's id. hasData is true when that count is above zero.
    return SQLite.selectCountOf()
    .from(com.obtetro.dbflow.PageBean.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(com.obtetro.dbflow.PageBean model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The key clause uses pageBeanId only. All the other fields may differ and the bean still
    // matches its row.
    clause.and(pageBeanId.eq(model.getPageBeanId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // A plain INSERT with no conflict clause. Inserting an id the table already holds breaks the
    // primary key, and SQLite rejects the row.
    return "INSERT INTO `PageBean`(`pageBeanId`,`name`,`thumbnailUrl`,`contentUrl`,`updateTime`,`activeTime`,`saleType`,`sequence`,`isOffline`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table as it is. Columns added to this query later are not
    // created on devices that already have the table.
    return "CREATE TABLE IF NOT EXISTS `PageBean`(`pageBeanId` INTEGER, `name` TEXT, `thumbnailUrl` TEXT, `contentUrl` TEXT, `updateTime` TEXT, `activeTime` TEXT, `saleType` INTEGER, `sequence` INTEGER, `isOffline` INTEGER, PRIMARY KEY(`pageBeanId`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `PageBean` WHERE `pageBeanId`=?";
  }

  @Override
  public final String getTableName() {
    // Backticks are included so the name can go straight into SQL text.
    return "`PageBean`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `PageBean` SET `pageBeanId`=?,`name`=?,`thumbnailUrl`=?,`contentUrl`=?,`updateTime`=?,`activeTime`=?,`saleType`=?,`sequence`=?,`isOffline`=? WHERE `pageBeanId`=?";
  }
}
