/*
 * Turns questionnaire answers into a number on an assessed value object and links that object to
 * the MetaAttributeValue closest to that number. computeAverage, computeEffectiveAnswersAverage
 * and compute differ only in how the number is derived from the answers. The answers object holds
 * them as properties keyed by each characteristic's ID. All three hand the number as a string to
 * assignAssessedValue, which parses it, writes it to two properties and uses
 * getNearestMetaAttributeValue to pick a value of the characteristic's first MetaAttribute.
 * Objects obtained from the model are released by the method that obtains them once used, unless
 * they are returned to the caller.
 */
package com.pribenia.hopex.assessment.deployment;

import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnswerComputerStandard {

    /**
     * Read from a possible answer value to turn a matching answer into a number; see
     * getValueAnswerFromPAV.
     */
    private static final String MA_ANSWER_VALUE = "~yMpRI77SE5jH[Answer Value]";
    public static final String MA_INTERNAL_VALUE = "~L20000000L50[Internal Value]";
    public static final String MAE_MetaAttributeValue = "~o18yT9lCE1(K[Assessed Value.MetaAttributeValue]";
    public static final String MAE_MetaAttribute = "~fJsYO0FLETMw[Assessed Characteristic.MetaAttribute]";
    public static final String META_ATTRIBUTE_VALUE = "~(0000000C830[MetaAttributeValue]";
    public static final String MAE_POSSIBLE_VALUE = "~4ordulg5G5rB[Possible Answer Value]";

    /**
     * Averages the numeric values of the answers over all available characteristics, then stores
     * the result on assessedValue when it is linked to a characteristic. Nothing is written when
     * the collection is empty or no answer yields a number.
     */
    public void computeAverage(MegaObject node, MegaObject answers, MegaCollection availableCharacteristics, MegaObject assessedValue) {

        Double sum = 0d;
        boolean isValue = false;
        MegaObject assessedCharacteristic = Utilities.getFirstElement(assessedValue, "~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");

        if (availableCharacteristics.size() > 0) {

            for (Iterator itr = availableCharacteristics.iterator(); itr.hasNext(); ) {

                MegaObject assessedCarac = (MegaObject) itr.next();
                // An empty string means the characteristic was not answered; it is skipped but
                // still counts in the divisor below.
                String answer = answers.getProp(assessedCarac.getID());

                if (!answer.equals("")) {

                    Double temp = getValueAnswerFromPAV(assessedCarac, answer);

                    if (temp != null) {
                        sum += temp;
                        isValue = true;
                    }
                }

                assessedCarac.release();
            }

            if (isValue) {

                // The divisor counts every characteristic, answered or not: with three
                // characteristics answered 2, 4 and blank, 6 / 3 gives 2.0.
                Double result = sum / availableCharacteristics.size();
                if (assessedCharacteristic.exists()) {
                    assessedValue.setProp("~ebwhMB3iDLiH[X]", result + "");

                    assignAssessedValue(assessedCharacteristic, assessedValue, result + "");
                }
            }
        }
        assessedCharacteristic.release();
    }

    /**
     * Same as computeAverage except that the divisor is the number of non-empty answers, so three
     * characteristics answered 2, 4 and blank give 6 / 2 = 3.0.
     */
    public void computeEffectiveAnswersAverage(MegaObject Answers, MegaCollection AssessedCharacteristics, MegaObject AssessedValue) {

        int count = 0;
        Double sum = 0d;
        boolean isValue = false;
        MegaObject assessedCharacteristic = Utilities.getFirstElement(AssessedValue, "~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");
        for (Iterator itr = AssessedCharacteristics.iterator(); itr.hasNext(); ) {

            MegaObject assessedCarac = (MegaObject) itr.next();
            String answer = Answers.getProp(assessedCarac.getID());

            if (!answer.equals("")) {
                // Counted before conversion, so an answer that yields no number still enlarges the
                // divisor: answers "2" and an unmapped text give 2 / 2 = 1.0.
                count++;
                Double temp = getValueAnswerFromPAV(assessedCarac, answer);

                if (temp != null) {
                    sum += temp;
                    isValue = true;
                }

            }

            assessedCarac.release();
        }

        // isValue implies at least one non-empty answer, so count is at least 1 when the division
        // runs.
        if (isValue) {

            Double result = sum / count;
            if (assessedCharacteristic.exists()) {
                AssessedValue.setProp("~ebwhMB3iDLiH[X]", result + "");
                assignAssessedValue(assessedCharacteristic, AssessedValue, result + "");
            }

        }
        assessedCharacteristic.release();
    }

    /**
     * Copies the raw answer to the characteristic at index 1 onto assessedValue, without mapping
     * it through possible answer values; an answer that does not parse as a number leaves
     * assessedValue unchanged.
     */
    public void compute(MegaObject node, MegaObject answers, MegaCollection availableCharacteristics, MegaObject assessedValue) {

        if (availableCharacteristics.size() > 0) {

            MegaObject assessedCarac = availableCharacteristics.get(1);
            if (assessedCarac.exists()) {

                String answer = answers.getProp(assessedCarac.getID());

                if (!answer.equals("")) {
                    MegaCollection assessedCharacteristics = assessedValue.getCollection("~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");
                    MegaObject assessedCharacteristic = assessedCharacteristics.get(1);
                    assessedCharacteristics.release();
                    if (assessedCharacteristic.exists()) {
                        assignAssessedValue(assessedCharacteristic, assessedValue, answer);
                    }
                    assessedCharacteristic.release();
                }
            }
            assessedCarac.release();
        }
    }

    /**
     * Parses iValue, and only if it is a number writes it to both properties and replaces the
     * assessed value's linked MetaAttributeValue with the nearest value of the characteristic's
     * first MetaAttribute. A null or missing characteristic still gets the two properties written.
     */
    public void assignAssessedValue(MegaObject assessedCharacteristic, MegaObject assessedValue, String iValue) {

        Double currentValue = this.parseDouble(iValue);

        if (currentValue != null) {

            assessedValue.setProp("~5bwh9B3iDzgH[X]", currentValue + "");
            assessedValue.setProp("~ebwhMB3iDLiH[X]", currentValue + "");

            if (assessedCharacteristic != null && assessedCharacteristic.exists()) {

                MegaCollection availablesMetaAttributes = assessedCharacteristic.getCollection(MAE_MetaAttribute);
                MegaObject metaAttribute = availablesMetaAttributes.get(1);
                availablesMetaAttributes.release();

                if (metaAttribute.exists()) {

                    MegaCollection availablesMetaAttributeValues = metaAttribute.getCollection(META_ATTRIBUTE_VALUE,
                            MA_INTERNAL_VALUE);
                    if (availablesMetaAttributeValues.size() > 0) {

                        MegaObject metaAttributeValue = getNearestMetaAttributeValue(metaAttribute, currentValue,
                                availablesMetaAttributeValues);
                        if (metaAttributeValue != null) {

                            if (metaAttributeValue.exists()) {

                                // suppression de la métaAttributValue déjà
                                // existante
                                MegaCollection assessedValueMetaValues = assessedValue
                                        .getCollection(MAE_MetaAttributeValue);
                                // Only the link at index 1 is removed, so one existing
                                // MetaAttributeValue is replaced by the new one.
                                MegaObject megaAttributeValue = assessedValueMetaValues.get(1);

                                if (megaAttributeValue.exists()) {
                                    megaAttributeValue.remove();
                                }
                                megaAttributeValue.release();

                                // The object returned by add is not needed and is released at
                                // once.
                                assessedValueMetaValues.add(metaAttributeValue).release();
                                assessedValueMetaValues.release();
                            }

                            metaAttributeValue.release();
                        }
                    }

                    availablesMetaAttributeValues.release();
                }

                metaAttribute.release();
            }
        }

    }

    /**
     * Returns the value with the smallest parseable Internal Value not below iCurrentValue; when
     * none is that large, the first parseable value met is returned, and null only when no
     * Internal Value parses. The caller must release the result.
     */
    public MegaObject getNearestMetaAttributeValue(MegaObject metaAttribute, Double iCurrentValue,
                                                   MegaCollection availablesMetaAttributeValues) {

        Double minNumberGreate = null;
        MegaObject targetMetaAttributeValue = null;

        for (Iterator itr = availablesMetaAttributeValues.iterator(); itr.hasNext(); ) {
            MegaObject metaAttributeValue = (MegaObject) itr.next();

            String valueTemp = metaAttributeValue.getProp(MA_INTERNAL_VALUE);
            Double Value = parseDouble(valueTemp);

            if (Value != null) {

                if (minNumberGreate == null) {
                    minNumberGreate = Value;
                    targetMetaAttributeValue = metaAttributeValue;
                } else {
                    if (iCurrentValue <= Value) {
                        // A later value V replaces the candidate C only if V is at least the
                        // current value and either V < C or C lies below the current value. With
                        // values 1, 3, 5 and current 2.4: 1 is taken first, 3 replaces it because
                        // 1 < 2.4, and 5 is refused because 5 > 3 and 3 >= 2.4. With current 6
                        // none qualifies and 1 stays.
                        if (Value < minNumberGreate || minNumberGreate < iCurrentValue) {
                            targetMetaAttributeValue.release();
                            minNumberGreate = Value;
                            targetMetaAttributeValue = metaAttributeValue;
                            continue;
                        }
                    }

                    // Values not kept as the candidate are released here; only the returned object
                    // stays live.
                    metaAttributeValue.release();
                }
            } else {
                metaAttributeValue.release();
            }
        }

        return targetMetaAttributeValue;
    }

    /**
     * Resolves iValue by an exact string match of Internal Value, else by the smallest numeric
     * Internal Value at or above the parsed iValue; there is no fallback below it, so null is
     * returned then. Example: values "1", "2.0", "3" and iValue "2" match no string, but 2.0 is
     * the smallest at or above 2, so that object is returned.
     */
    public MegaObject getMetaAttributeValue(String iValue, MegaCollection availableMetaAttributeValues) {

        Map<String, MegaObject> collMetaAttributeValue = new HashMap();

        for (Iterator itr = availableMetaAttributeValues.iterator(); itr.hasNext(); ) {
            MegaObject metaAttributeValue = (MegaObject) itr.next();
            String temp = metaAttributeValue.getProp(MA_INTERNAL_VALUE);
            // A later item with the same Internal Value replaces the earlier one in the map and
            // the displaced object is released, so each key holds one live object.
            MegaObject previous = collMetaAttributeValue.put(temp, metaAttributeValue);
            if (previous != null) {
                previous.release();
            }

            // On an exact match the loop stops; items not yet iterated are never fetched, and
            // every mapped object but the match is released.
            if (temp.equals(iValue)) {
                releaseAllExcept(collMetaAttributeValue, metaAttributeValue);
                return metaAttributeValue;
            }
        }

        Double CurrentValue = parseDouble(iValue);

        if (CurrentValue != null) {
            Double closestValue = null;
            String closestKey = null;
            for (String value : collMetaAttributeValue.keySet()) {

                Double dValue = parseDouble(value);

                if (dValue != null) {
                    if (CurrentValue <= dValue) {
                        if (closestValue == null || dValue < closestValue) {
                            closestValue = dValue;
                            closestKey = value;
                        }
                    }
                }
            }

            if (closestValue != null) {
                MegaObject closest = collMetaAttributeValue.get(closestKey);
                releaseAllExcept(collMetaAttributeValue, closest);
                return closest;
            }
        }

        // No match: every mapped object is released.
        releaseAllExcept(collMetaAttributeValue, null);
        return null;
    }

    /**
     * Compares by reference, so only the very object kept survives, even if another one has the
     * same ID.
     */
    private void releaseAllExcept(Map<String, MegaObject> objects, MegaObject kept) {
        for (MegaObject object : objects.values()) {
            if (object != kept) {
                object.release();
            }
        }
    }

    /**
     * Finds the possible answer value whose Internal Value equals answer and returns its Answer
     * Value as a number; with no such match the answer itself is parsed. Example: answer "High"
     * with a possible value "High" whose Answer Value is "3" gives 3.0; answer "4" with no match
     * gives 4.0.
     */
    private Double getValueAnswerFromPAV(MegaObject assessedCharacteristic, String answer) {

        MegaCollection possibleValues = assessedCharacteristic.getCollection(MAE_POSSIBLE_VALUE);

        for (Iterator itr = possibleValues.iterator(); itr.hasNext(); ) {
            MegaObject possibleValue = (MegaObject) itr.next();
            String value = possibleValue.getProp(MA_INTERNAL_VALUE);

            if (value.equals(answer)) {

                String temp = possibleValue.getProp(MA_ANSWER_VALUE);
                // An empty Answer Value makes the scan go on; a non-empty but non-numeric one
                // returns null without falling back to the raw answer.
                if (!temp.equals("")) {
                    possibleValues.release();
                    possibleValue.release();
                    return parseDouble(temp);
                }

            }
            possibleValue.release();
        }

        possibleValues.release();
        return parseDouble(answer);

    }

    /**
     * Returns null instead of throwing for text that is not a number, such as "" or "abc"; callers
     * treat null as no value.
     */
    private Double parseDouble(String value) {

        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }

    }

}
