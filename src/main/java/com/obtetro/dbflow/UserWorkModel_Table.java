/*
 * Maps UserWorkModel objects to rows of the `UserWorkModel` SQLite table and back, for DBFlow's
 * ModelAdapter machinery. Inserts go through bindToInsertValues, or through bindToInsertStatement
 * with the INSERT query. Updates pair bindToUpdateStatement with the UPDATE query, deletes pair
 * bindToDeleteStatement with the DELETE query, and reads go through loadFromCursor. Booleans are
 * stored as INTEGER 1 or 0 and read back with false as the fallback. Updates, deletes and exists
 * checks all find a row by svgFileName through the same `svgFileName` equality.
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
 * Adapter between UserWorkModel and the `UserWorkModel` table, keyed by svgFileName. Column order
 * is shared by ALL_COLUMN_PROPERTIES, the insert and update queries and every bind method, so
 * adding or reordering a column means changing all of them together.
 */
public final class UserWorkModel_Table extends ModelAdapter<UserWorkModel> {

  public static final Property<String> name = new Property<>(UserWorkModel.class, "name");

  public static final Property<String> fileUri = new Property<>(UserWorkModel.class, "fileUri");

  public static final Property<String> clickJson = new Property<>(UserWorkModel.class, "clickJson");

  /**
   * Stored in an INTEGER column: the bind methods write 1 for true and 0 for false.
   */
  public static final Property<Boolean> isOffline = new Property<>(UserWorkModel.class, "isOffline");

  /**
   * Primary Key
   */
  public static final Property<String> svgFileName = new Property<>(UserWorkModel.class, "svgFileName");

  public static final Property<String> thumbnailUrl = new Property<>(UserWorkModel.class, "thumbnailUrl");

  /**
   * Stored as INTEGER; loadFromCursor reads it with getLongOrDefault, which supplies the library
   * default when the column is absent or null.
   */
  public static final Property<Long> manipulationTime = new Property<>(UserWorkModel.class, "manipulationTime");

  public static final Property<Boolean> isFinish = new Property<>(UserWorkModel.class, "isFinish");

  /**
   * Order matches the column lists of the INSERT and CREATE TABLE queries; getAllColumnProperties
   * hands out this same array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{name,fileUri,clickJson,isOffline,svgFileName,thumbnailUrl,manipulationTime,isFinish};

  /**
   * The database definition is passed unchanged to the ModelAdapter base.
   */
  public UserWorkModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UserWorkModel> getModelClass() {
    return UserWorkModel.class;
  }

  @Override
  public final UserWorkModel newInstance() {
    return new UserWorkModel();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Column names are quoted first, so both name and `name` reach the same case; for example
    // getProperty("isFinish") returns isFinish.
    final String columnAsString = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnAsString) {
      case "`name`": return name;
      case "`fileUri`": return fileUri;
      case "`clickJson`": return clickJson;
      case "`isOffline`": return isOffline;
      case "`svgFileName`": return svgFileName;
      case "`thumbnailUrl`": return thumbnailUrl;
      case "`manipulationTime`": return manipulationTime;
      case "`isFinish`": return isFinish;
      default:
        // Any name outside the eight columns ends here with an exception rather than a null
        // return.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UserWorkModel model) {
    // Keys carry backticks to match the quoted column names; booleans become 1 or 0 because the
    // columns are INTEGER, so an offline, unfinished model stores isOffline=1 and isFinish=0.
    values.put("`name`", model.getName());
    values.put("`fileUri`", model.getFileUri());
    values.put("`clickJson`", model.getClickJson());
    values.put("`isOffline`", (model.isOffline() ? 1 : 0));
    values.put("`svgFileName`", model.getSvgFileName());
    values.put("`thumbnailUrl`", model.getThumbnailUrl());
    values.put("`manipulationTime`", model.getManipulationTime());
    values.put("`isFinish`", (model.isFinish() ? 1 : 0));
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UserWorkModel model, int start) {
    // start shifts every position so callers can bind this model after other parameters; with
    // start 0 the values fill the eight ? of getCompiledStatementQuery in column order, position 5
    // being the key.
    statement.bindStringOrNull(1 + start, model.getName());
    statement.bindStringOrNull(2 + start, model.getFileUri());
    statement.bindStringOrNull(3 + start, model.getClickJson());
    statement.bindLong(4 + start, model.isOffline() ? 1L : 0L);
    statement.bindStringOrNull(5 + start, model.getSvgFileName());
    statement.bindStringOrNull(6 + start, model.getThumbnailUrl());
    statement.bindLong(7 + start, model.getManipulationTime());
    statement.bindLong(8 + start, model.isFinish() ? 1L : 0L);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, UserWorkModel model) {
    // Positions 1 to 8 fill the SET list of getUpdateStatementQuery in the same order as the
    // insert binding.
    statement.bindStringOrNull(1, model.getName());
    statement.bindStringOrNull(2, model.getFileUri());
    statement.bindStringOrNull(3, model.getClickJson());
    statement.bindLong(4, model.isOffline() ? 1L : 0L);
    statement.bindStringOrNull(5, model.getSvgFileName());
    statement.bindStringOrNull(6, model.getThumbnailUrl());
    statement.bindLong(7, model.getManipulationTime());
    statement.bindLong(8, model.isFinish() ? 1L : 0L);
    // Position 9 fills WHERE `svgFileName`=?, using the model's current svgFileName. The update
    // therefore targets the row whose key equals that file name, and can never move a row to a
    // new key.
    statement.bindStringOrNull(9, model.getSvgFileName());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, UserWorkModel model) {
    // The only placeholder in getDeleteStatementQuery, so deletion matches by svgFileName alone.
    statement.bindStringOrNull(1, model.getSvgFileName());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserWorkModel model) {
    // Columns are looked up by name, so the cursor may hold them in any order or lack some; a
    // missing or null string column yields the method's default value.
    model.setName(cursor.getStringOrDefault("name"));
    model.setFileUri(cursor.getStringOrDefault("fileUri"));
    model.setClickJson(cursor.getStringOrDefault("clickJson"));
    // getColumnIndex gives -1 when the cursor lacks the column; that case and an SQL NULL both set
    // false, so the model never keeps a flag from an earlier load.
    int index_isOffline = cursor.getColumnIndex("isOffline");
    if(index_isOffline != -1 && !cursor.isNull(index_isOffline)) {
      model.setOffline(cursor.getBoolean(index_isOffline));
    } else {
      model.setOffline(false);
    }
    model.setSvgFileName(cursor.getStringOrDefault("svgFileName"));
    model.setThumbnailUrl(cursor.getStringOrDefault("thumbnailUrl"));
    // A missing or null manipulationTime falls back to getLongOrDefault's default instead of
    // throwing.
    model.setManipulationTime(cursor.getLongOrDefault("manipulationTime"));
    int index_isFinish = cursor.getColumnIndex("isFinish");
    if(index_isFinish != -1 && !cursor.isNull(index_isFinish)) {
      model.setFinish(cursor.getBoolean(index_isFinish));
    } else {
      model.setFinish(false);
    }
  }

  @Override
  public final boolean exists(UserWorkModel model, DatabaseWrapper wrapper) {
    // True when a COUNT query on the model's svgFileName finds at least one row.
    return SQLite.selectCountOf()
    .from(UserWorkModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserWorkModel model) {
    // A single equality on svgFileName; exists uses this clause, which matches the WHERE of the
    // update and delete queries.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(svgFileName.eq(model.getSvgFileName()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Eight placeholders, one per column, filled by bindToInsertStatement.
    return "INSERT INTO `UserWorkModel`(`name`,`fileUri`,`clickJson`,`isOffline`,`svgFileName`,`thumbnailUrl`,`manipulationTime`,`isFinish`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation a no-op; with svgFileName as PRIMARY KEY, a second row
    // with the same file name violates the key constraint.
    return "CREATE TABLE IF NOT EXISTS `UserWorkModel`(`name` TEXT, `fileUri` TEXT, `clickJson` TEXT, `isOffline` INTEGER, `svgFileName` TEXT, `thumbnailUrl` TEXT, `manipulationTime` INTEGER, `isFinish` INTEGER, PRIMARY KEY(`svgFileName`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UserWorkModel` WHERE `svgFileName`=?";
  }

  @Override
  public final String getTableName() {
    return "`UserWorkModel`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Nine placeholders: eight SET values plus the key in WHERE, which is why
    // bindToUpdateStatement binds svgFileName twice.
    return "UPDATE `UserWorkModel` SET `name`=?,`fileUri`=?,`clickJson`=?,`isOffline`=?,`svgFileName`=?,`thumbnailUrl`=?,`manipulationTime`=?,`isFinish`=? WHERE `svgFileName`=?";
  }
}
