package com.ibm.cf.dao.search;
import com.ibm.cf.dao.search.pojo.SearchableSortable;
import com.ibm.cf.dao.search.pojo.TypeSearchPOJO.SearchObjectClassType;
import java.util.ArrayList;
import java.util.List;

public class SearchResultsDAO {

	public enum SearchSortableColumnList {
		;

		/**
		 * Individual, Organization and Party share the PARTY_ID column. Unlisted types return an
		 * empty string, and a null type throws NullPointerException.
		 */
		public static String getIdColumnName(SearchObjectClassType searchType) {
			String columnName = "";
			switch (searchType) {
			case Account:
				columnName = ACCOUNT_ID.columnName;
				break;
			case Card:
				columnName = CARD_ID.columnName;
				break;
			case PhysicalObject:
				columnName = OBJECT_ID.columnName;
				break;
			case Case:
				columnName = CASE_ID.columnName;
				break;
			case DocumentRef:
				columnName = DOCUMENT_REF_ID.columnName;
				break;
			case Event:
				columnName = EVENT_ID.columnName;
				break;
			case Group:
				columnName = GROUP_ID.columnName;
				break;
			case Individual:
				columnName = PARTY_ID.columnName;
				break;
			case Organization:
				columnName = PARTY_ID.columnName;
				break;
			case PaymentInstrument:
				columnName = PAYMENT_INSTRUMENT_ID.columnName;
				break;
			case Party:
				columnName = PARTY_ID.columnName;
				break;
			case Product:
				columnName = PRODUCT_ID.columnName;
				break;
			case StreetAddress:
				columnName = ADDRESS_ID.columnName;
				break;
			case Transaction:
				columnName = TRANSACTION_ID.columnName;
				break;
			default:
				break;
			}
			return columnName;
		}

		/**
		 * Case and DocumentRef, like any type not listed, yield an empty string, so callers must
		 * handle a blank column name. A null type throws NullPointerException from the switch.
		 */
		public static String getSysIdColumnName(SearchObjectClassType searchType) {
			String columnName = "";
			switch (searchType) {
			case Account:
				columnName = ACCOUNT_ID_SYS_ID.columnName;
				break;
			case Card:
				columnName = CARD_ID_SYS_ID.columnName;
				break;
			case Case:
				break;
			case DocumentRef:
				break;
			case Event:
				columnName = EVENT_ID_SYS_ID.columnName;
				break;
			case Group:
				columnName = GROUP_ID_SYS_ID.columnName;
				break;
			case Individual:
				columnName = PARTY_ID_SYS_ID.columnName;
				break;
			case Organization:
				columnName = PARTY_ID_SYS_ID.columnName;
				break;
			case Party:
				columnName = PARTY_ID_SYS_ID.columnName;
				break;
			case PaymentInstrument:
				columnName = PAYMENT_INSTRUMENT_ID_SYS_ID.columnName;
				break;
			case Product:
				columnName = PRODUCT_ID_SYS_ID.columnName;
				break;
			case StreetAddress:
				columnName = ADDRESS_ID_SYS_ID.columnName;
				break;
			case Transaction:
				columnName = TRANSACTION_ID_SYS_ID.columnName;
				break;
			case PhysicalObject:
				columnName = OBJECT_ID_SYS_ID.columnName;
				break;
			default:
				break;
			}
			return columnName;

		}

		/**
		 * Returns null, not an empty list, when no column has this type, so callers must check for
		 * null. Matches are kept in declaration order.
		 */
		public static List<SearchSortableColumnList> getColumnsByType(SearchObjectClassType type) {
			List<SearchSortableColumnList> list = null;
			for (SearchSortableColumnList col : SearchSortableColumnList.values()) {
				if (col.type == type) {
					if (list == null)
						list = new ArrayList<SearchSortableColumnList>();
					list.add(col);
				}
			}
			return list;
		}

		/**
		 * A null type lists every column, and no match gives an empty list, never null. Every
		 * constant needs a non-null type, since its toString() is called.
		 */
		public static List<SearchableSortable> listColumns(SearchObjectClassType type) {
			List<SearchableSortable> list = new ArrayList<SearchableSortable>();

			if (type == null) {
				for (SearchSortableColumnList col : SearchSortableColumnList
						.values()) {
					SearchableSortable pojo = new SearchableSortable();
					pojo.setType(col.type.toString());
					pojo.setCommonName(col.commonName);
					pojo.setIsSearchable(col.isSearchable);
					list.add(pojo);
				}
			} else {
				for (SearchSortableColumnList col : SearchSortableColumnList
						.values()) {
					if (col.type == type) {
						SearchableSortable pojo = new SearchableSortable();
						pojo.setType(col.type.toString());
						pojo.setCommonName(col.commonName);
						pojo.setIsSearchable(col.isSearchable);
						list.add(pojo);
					}
				}
			}
			return list;

		}

		private String commonName;
		private SearchObjectClassType type;

		private boolean isSearchable;


	}


}
