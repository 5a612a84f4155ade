package com.ibm.cf.dao.search;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.account.pojo.Product;
import com.ibm.cf.dao.cases.pojo.Case;
import com.ibm.cf.dao.common.pojo.StreetAddress;
import com.ibm.cf.dao.documentref.pojo.DocumentRef;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.object.pojo.PaymentInstrument;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.search.pojo.TypeSearchPOJO;
import com.ibm.cf.dao.transaction.pojo.Transaction;

/**
 * The outer class only hosts the column list enum. All lookups are static and hold no state
 * between calls.
 */
public class SearchResultsDAO {

    // Lists the searchable and sortable result columns for each search object type, and provides
    // static lookup helpers over those entries.
    public enum SearchSortableColumnList {


        /**
         * Each entry is (isSearchable, isSortable, type, commonName, columnName). A common name is
         * unique only within one type; "Name", "Id", "systemId" and "Timestamp" recur across
         * types. Every lookup therefore keys on the pair of common name and type. Within a type,
         * the first entry in declaration order wins, so a duplicate common name added later in the
         * same type would never be returned.
         */
        ACCOUNT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Account, "systemId", "ACCOUNT_ID_SYS_ID"),
        ACCOUNT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Account, "Id", "ACCOUNT_ID"),
        ACCOUNT_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Account, "Name", "NAME"),
        ACCOUNT_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "Description", "DESCRIPTION"),
        UNIQUE_REFERENCE(true, true, TypeSearchPOJO.SearchObjectClassType.Account, "UniqueReference", "UNIQUE_REFERENCE"),
        ROUTING_CODE(true, true, TypeSearchPOJO.SearchObjectClassType.Account, "RoutingCode", "ROUTING_CODE"),
        ORIGINATION_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "OriginationTimestamp", "ORIGINATION_TIMESTAMP"),
        START_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "StartTimestamp", "START_TIMESTAMP"),
        END_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "EndTimestamp", "END_TIMESTAMP"),
        CANCELLATION_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "CancellationTimestamp", "CANCELLATION_TIMESTAMP"),
        ACCOUNT_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Account, "TimeStamp", "TIMESTAMP"),
        ACCOUNT_STEREOTYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "Type", "accty.stereotype"),
        ACCOUNT_STATUS_STEREOTYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "Status", "astat.stereotype"),
        ACCOUNT_PURPOSE_STEREOTYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "Purpose", "apurp.stereotype"),

        CASE_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Case, "Id", "CASE_ID"),
        CASE_EXTERNAL_REF(true, true, TypeSearchPOJO.SearchObjectClassType.Case, "ExternalRef", "CASE_EXTERNAL_REF"),
        CASE_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Case, "Name", "NAME"),
        CASE_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Case, "Description", "DESCRIPTION"),
        CASE_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Case, "Timestamp", "TIMESTAMP"),


        /**
         * The flags are independent. IsIndividual is searchable but not sortable, while the Id and
         * systemId entries of every type are sortable but not searchable. Neither flag implies the
         * other.
         */
        PARTY_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Party, "systemId", "PARTY_ID_SYS_ID"),
        PARTY_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Party, "Id", "PARTY_ID"),
        IS_INDIVIDUAL(true, false, TypeSearchPOJO.SearchObjectClassType.Party, "IsIndividual", "IS_INDIVIDUAL"),
        REGISTERED_NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "RegisteredNumber", "REGISTERED_NUMBER"),
        PARTY_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Timestamp", "TIMESTAMP"),
        REVIEWED_DATE(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "ReviewedDate", "REVIEWED_DATE"),
        NEXT_REVIEW_DATE(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "NextReviewDate", "NEXT_REVIEW_DATE"),
        FINANCIAL_STMTS_RECVD(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "FinancialStmtsRecvd", "FINANCIAL_STMTS_RECVD"),
        PRIOR_DECLINES_COUNT(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "PriorDeclinesCount", "PRIOR_DECLINES_COUNT"),
        PREVIOUS_SAR_COUNT(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "PriorSARCount", "PREVIOUS_SAR_COUNT"),
        PRIOR_TXN_ALERT_COUNT (false, false, TypeSearchPOJO.SearchObjectClassType.Party, "PriorTxnAlertCount", "PRIOR_TXN_ALERT_COUNT"),
        BANK_REFERENCE_RECVD(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "BankReferenceRecvd", "BANK_REFERENCE_RECVD"),
        LAW_ENFORCEMENT_ALERT_COUNT(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "LawEnforcementAlertCount", "LAW_ENFORCEMENT_ALERT_COUNT"),
        PARTY_NAME_STEREOTYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "partyNameType", "pnt.stereotype"),
        PARTY_NAME_TEXT(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "partyNameText", "pn.text"),

        /**
         * These address columns are filed under Party, not StreetAddress. They share common names
         * such as "Number" and "City" with the StreetAddress entries below. The type decides which
         * column comes back, for example "Number" gives "AR.NUMBER" for Party and "SA.NUMBER" for
         * StreetAddress.
         */
        NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Number", "AR.NUMBER"),
        CARE_OF(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "CareOf", "AR.CARE_OF"),
        LINE1(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Line1", "AR.LINE1"),
        LINE2(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Line2", "AR.LINE2"),
        LINE3(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Line3", "AR.LINE3"),
        CITY(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "City", "AR.CITY"),
        CODE(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Code", "AR.CODE"),
        COUNTY(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "County", "AR.COUNTY"),
        STATE(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "State", "AR.STATE"),
        /**
         * The common name and type are the same as ADDR_COUNTRY, but this entry maps to a
         * different column expression. Changing one does not change the other.
         */
        COUNTRY(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Country", "country.name"),



        EVENT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Event, "systemId", "EVENT_ID_SYS_ID"),
        EVENT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Event, "Id", "EVENT_ID"),
        EVENT_TYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "Type", "evt.stereotype"),
        PLANNED_START(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "PlannedStart", "PLANNED_START"),
        PLANNED_END(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "PlannedEnd", "PLANNED_END"),
        ACTUAL_START(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "ActualStart", "ACTUAL_START"),
        ACTUAL_END(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "ActualEnd", "ACTUAL_END"),
        EVENT_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Event, "Name", "NAME"),
        EVENT_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "Description", "DESCRIPTION"),
        EVENT_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Event, "Timestamp", "TIMESTAMP"),


        GROUP_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Group, "systemId", "GROUP_ID_SYS_ID"),
        GROUP_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Group, "Id", "GROUP_ID"),
        GROUP_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Group, "Name", "NAME"),
        GROUP_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Group, "Description", "DESCRIPTION"),
        GROUP_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Group, "Timestamp", "TIMESTAMP"),

        OBJECT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "systemId", "OBJECT_ID_SYS_ID"),
        OBJECT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Id", "OBJECT_ID"),
        OBJECT_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Name", "NAME"),
        OBJECT_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Description", "DESCRIPTION"),
        PHYSICAL_OBJECT_TYPE(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "ObjectType", "pobjtype.stereotype"),
        PHYSICAL_OBJECT_MODEL(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "ObjectModel", "pobjmodel.stereotype"),
        PHYSICAL_OBJECT_MAKE(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "ObjectMake", "pobjmake.stereotype"),
        IDENTIFIER(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Identifier", "po.identifier"),
        OBJECT_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Timestamp", "TIMESTAMP"),
        PHYSICAL_OBJECT_COLOR(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Objectcolor", "pobjcolor.stereotype"),

        TRANSACTION_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Transaction, "systemId", "TRANSACTION_ID_SYS_ID"),
        TRANSACTION_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Transaction, "Id", "TRANSACTION_ID"),
        BUSINESS_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "BusinessTimestamp", "BUSINESS_TIMESTAMP"),
        SUBMISSION_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "SubmissionTimestamp", "SUBMISSION_TIMESTAMP"),
        COMPLETED_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "CompletedTimestamp", "COMPLETED_TIMESTAMP"),
        CURRENCY_VALUE(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "CurrencyValue", "txn.currency_value"),
        NORMALIZED_VALUE(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "NormalizedValue", "txn.normalized_value"),
        CURRENCY_ID(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "Currency", "curr.symbol"),
        TRANSACTION_TYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "TransactionType", "txnty.stereotype"),
        TRANSACTION_STATUS(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "TransactionStatus", "txns.stereotype"),
        TRANSACTION_REFERENCE(true, true, TypeSearchPOJO.SearchObjectClassType.Transaction, "TransactionReference", "txn.transaction_reference"),
        TRANSACTION_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Transaction, "Timestamp", "TIMESTAMP"),
        CHANNEL_ID(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "Channel", "chl.stereotype"),

        PRODUCT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Product, "systemId", "PRODUCT_ID_SYS_ID"),
        PRODUCT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Product, "Id", "PRODUCT_ID"),
        PRODUCT_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Product, "Name", "NAME"),
        PRODUCT_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Product, "Description", "DESCRIPTION"),
        PRODUCT_TYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Product, "ProductType", "B.STEREOTYPE"),
        LINE_OF_BUSINESS(false, false, TypeSearchPOJO.SearchObjectClassType.Product, "LineOfBusiness", "C.STEREOTYPE"),

        CARD_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Card, "systemId", "CARD_ID_SYS_ID"),
        CARD_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Card, "Id", "CARD_ID"),
        CARD_NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.Card, "CardNumber", "CARD_NUMBER"),
        CARD_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Card, "Name", "NAME"),
        CARD_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Card, "Description", "DESCRIPTION"),
        CARD_TYPE_ID(false, false, TypeSearchPOJO.SearchObjectClassType.Card, "CardTypeId", "CARD_TYPE_ID"),
        CARD_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Card, "Timestamp", "TIMESTAMP"),


        /**
         * The StreetAddress identifiers carry an "SA." prefix, unlike the bare identifier columns
         * of the other types.
         */
        ADDRESS_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "systemId", "SA.ADDRESS_ID_SYS_ID"),
        ADDRESS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Id", "SA.ADDRESS_ID"),
        ADDR_NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Number", "SA.NUMBER"),
        ADDR_CARE_OF(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "CareOf", "SA.CARE_OF"),
        ADDR_LINE1(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Line1", "SA.LINE1"),
        ADDR_LINE2(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Line2", "SA.LINE2"),
        ADDR_LINE3(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Line3", "SA.LINE3"),
        ADDR_CITY(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "City", "SA.CITY"),
        ADDR_CODE(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Code", "SA.CODE"),
        ADDR_COUNTY(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "County", "SA.COUNTY"),
        ADDR_STATE(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "State", "SA.STATE"),
        ADDR_COUNTRY(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Country", "CO.name"),

        DOCUMENT_REF_ID(false, true, TypeSearchPOJO.SearchObjectClassType.DocumentRef, "Id", "DOCUMENT_REF_ID"),
        DOCUMENT_URI(true, true, TypeSearchPOJO.SearchObjectClassType.DocumentRef, "Uri", "URI"),
        DOCUMENT_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.DocumentRef, "Timestamp", "TIMESTAMP"),

        /**
         * These common names and column names are identical to the PhysicalObject identifier
         * entries. The lookups stay distinct only because the type differs.
         */
        PAYMENT_OBJECT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "systemId", "OBJECT_ID_SYS_ID"),
        PAYMENT_OBJECT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "Id", "OBJECT_ID"),
        PAYMENT_INSTRUMENT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "PaymentInstrumentId", "PAYMENT_INSTRUMENT_ID"),
        PAYMENT_INSTRUMENT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "PaymentSystemId", "PAYMENT_INSTRUMENT_ID_SYS_ID"),
        ACCOUNT_NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "AccountNumber", "ACCOUNT_NUMBER"),
        INSTRUMENT_NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "InstrumentNumber", "INSTRUMENT_NUMBER"),
        MEMOLINE(true, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "MemoLine", "MEMOLINE");


        /**
         * These fields are assigned only in the constructor and read only by the static lookups
         * below. Nothing here exposes them directly.
         */
        private boolean isSearchable;
        private boolean isSortable;
        private TypeSearchPOJO.SearchObjectClassType type;
        private java.lang.String commonName;
        private java.lang.String columnName;

        SearchSortableColumnList(boolean isSearchable, boolean isSortable, TypeSearchPOJO.SearchObjectClassType type,
                            java.lang.String commonName, java.lang.String columnName) {
            this.isSearchable = isSearchable;
            this.isSortable = isSortable;
            this.type = type;
            this.commonName = commonName;
            this.columnName = columnName;
        }

        /**
         * Reports only whether the common name exists for the type. The searchable and sortable
         * flags are ignored.
         */
        public static boolean containsColumn(java.lang.String name, TypeSearchPOJO.SearchObjectClassType type) {
            // Each call to values() returns a fresh copy of all constants, and the scan is linear
            // over every type's entries. Lookup cost therefore grows with the whole list, not with
            // the entries of the queried type.
            for (SearchSortableColumnList column : values()) {
                // Matching here is case-sensitive, unlike the other three lookups, which use
                // equalsIgnoreCase. So "name" with type Account returns false here but is
                // searchable, sortable and maps to "NAME" below. A null name or a null type never
                // matches, so the result is false and no exception is thrown.
                if (column.commonName.equals(name) && column.type == type)
                    return true;
            }
            return false;
        }

        /**
         * True only if an entry with this common name, in any case, and this type exists and is
         * marked searchable. An unknown name and a known but non-searchable name both give false.
         */
        public static boolean isColumnSearchable(java.lang.String name, TypeSearchPOJO.SearchObjectClassType type) {
            for (SearchSortableColumnList column : values()) {
                if (column.commonName.equalsIgnoreCase(name) && column.type == type && column.isSearchable)
                    return true;
            }
            return false;
        }

        /**
         * Same rule as isColumnSearchable, but tested against the sortable flag.
         */
        public static boolean isColumnSortable(java.lang.String name, TypeSearchPOJO.SearchObjectClassType type) {
            for (SearchSortableColumnList column : values()) {
                if (column.commonName.equalsIgnoreCase(name) && column.type == type && column.isSortable)
                    return true;
            }
            return false;
        }

        /**
         * Maps a client-facing common name to the stored column expression for one type, matching
         * the name without regard to case. The value is returned exactly as declared, including
         * any prefix such as "AR." or "pn." and any lower-case form such as "country.name".
         */
        public static java.lang.String getColumnName(java.lang.String name, TypeSearchPOJO.SearchObjectClassType type) {
            for (SearchSortableColumnList column : values()) {
                if (column.commonName.equalsIgnoreCase(name) && column.type == type)
                    return column.columnName;
            }
            // When nothing matches, including a null name or type, the result is an empty string,
            // not null. Callers need to test for "" before using the result as a column.
            return "";
        }
    }
}
