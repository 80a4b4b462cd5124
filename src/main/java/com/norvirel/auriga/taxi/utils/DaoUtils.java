/*
 * Builds a greenDAO raw query that matches each given column against its value, all joined with
 * AND.
 */
package com.norvirel.auriga.taxi.utils;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

public class DaoUtils {
	private static String createWhereFragmentAndAddParameterIfNeeded(String columnName, String columnValue, List<String> selectionArgsList) {
		String result;
		if (columnValue != null) {
			result = " AND " + columnName + " = ? ";
			selectionArgsList.add(columnValue);
		} else {
			// "= ?" never matches NULL in SQL, so a null value becomes IS NULL, and no argument is
			// added, which keeps placeholders and arguments aligned.
			result = " AND " + columnName + " IS NULL ";
		}
		return result;
	}

	public static <T> List<T> queryParametrized(AbstractDao<T, Long> dao, String[] columnNames, String[] values) {
		// The " 1 = 1 " start lets every fragment begin with AND and leaves a valid clause when no
		// columns are given.
		StringBuffer selection = new StringBuffer(" 1 = 1 ");
		List<String> selectionArgsList = new ArrayList<String>();
		for (int i = 0; i < columnNames.length; i++) {
			// values needs at least as many entries as columnNames; e.g. columns {A, B} with
			// values {"x", null} give "WHERE  1 = 1  AND A = ?  AND B IS NULL " and arguments
			// ["x"].
			selection.append(createWhereFragmentAndAddParameterIfNeeded(columnNames[i], values[i], selectionArgsList));
		}
		return dao.queryRaw("WHERE " + selection, selectionArgsList.toArray(new String[selectionArgsList.size()]));
	}

}
