/*
 * Lists the request builders that turn each server call into a String body. Each method takes only
 * the arguments for that call and returns the text to send. Many calls take no argument, so their
 * whole body depends on the implementation. The opposite direction, from a String body to a typed
 * value, belongs to ServerResponseDeserializer.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import java.util.Set;

import org.quavilia.taxi42.common.MobileDeviceState;
import org.quavilia.taxi42.common.protocol.TimeShift;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.taximeter.TripInfo;

public interface ServerApiSerializer {

	/**
	 * Takes both the driver state currently held and the trip info, so both go into one request.
	 */
	String serializeGetState(DriverState actualDriverState, TripInfo tripInfo); 
	
	/**
	 * The address is passed as three separate strings: town, street and house.
	 */
	String serializeSetDirection(String town, String street, String house);
	
	String serializeClearDirection(); 
	
	String serializeSendDriverPhoto(byte[] photo); 
	
	/**
	 * The four photos go in front, back, driver's side, passenger's side order; swapping arguments
	 * silently swaps the photos.
	 */
	String serializeSendDriverPhotos(byte[] frontPhotoBytes, byte[] backPhotoBytes, byte[] driverSidePhotoBytes, byte[] passengerSidePhotoBytes);
	
	String serializeTimeShiftExchange(TimeShift timeShift);

	/**
	 * State ids are raw ints, and nothing in this interface checks their range.
	 */
	String serializeSetDriverState(int driverStateId); 
	
	/**
	 * Takes the order id and an arrive time, while serializeAcceptOrder takes only the arrive
	 * time.
	 */
	String serializeTakeOrder(int orderId, int arriveTime); 
	
	String serializeAcceptOrder(int arriveTime); 
	
	String serializeRejectOrder(int rejectId); 
	
	String serializeSos(); 
	
	String serializeCancelSos(); 
	
	/**
	 * The sum is a whole number of roubles.
	 */
	String serializeTransferMoney(String recipientCallName, int sum); 
	
	/**
	 * Bonuses are counted as an int, just like the money sum.
	 */
	String serializeTransferBonus(String recipientCallName, int bonuses); 
	
	String serializeBonusesToBill(int bonuses); 
	
	String serializeRetrieveDriverRequests(); 
	
	/**
	 * The only retrieve call that takes a string argument.
	 */
	String serializeRetrieveInitialState(String gcmToken); 
	
	String serializeRetrieveAdvDistributedCalls();
	
	String serializeRetrieveForDistributedCalls(); 
	
	String serializeRetrieveStatistics();
	
	String serializeRetrievePriorityBuyParams(); 
	
	String serializeBuyPriority(); 
	
	String serializeRetrieveAnnouncements(); 
	
	String serializeRetrieveSoundNotifications(); 
	
	String serializeRetrieveCounts(); 
	
	//acquiring
	
	String serializeRetrieveAcquiringBindings();
	
	/**
	 * Unlike the transfers, sum is a double.
	 */
	String serializeStartAcquiringPayment(String bindingId, double sum);
	
	//cargo rating
	
	String serializeGetCargoRatingLevelInfos();
	
	String serializeGetCargoDriverRatingInfo();
	
	String serializeRetrieveCarClasses();

	String serializeRetrieveCarTypes();
	
	String serializeRetrieveCargoTypes();

	String serializeRetrieve99();
	
	String serializeRetrieveOrderPriceAddonsRef();

	String serializeRetrieveOrderPriceAddonsPrices();
	
	String serializeRetrieveNavigationMethods();
	
	/**
	 * Add-ons are passed as a plain int array.
	 */
	String serializeSetOrderPriceAddons(int[] addons);

	String serializeRetrievePlaces();
	
	String serializeApplyDriverComissionPeriods(int driverComissionPeriodId);

	String serializeRetrieveDriverComissionPeriods();
	
	/**
	 * The only retrieve call for distributed calls that takes a place id.
	 */
	String serializeRetrieveDistributedCalls(int placeId); 
	
	String serializeRetrieveReservedDistributedCalls(); 

	String serializeRetrieveNearDistributedCalls(); 
	
	String serializeRetrieveNextOrders(); 
	
	/**
	 * Takes both the order id and an arrive time.
	 */
	String serializeCancelReserveOrder(int orderId, int arriveTime); 
	
	/**
	 * All arguments are ints except distance, which alone is a double.
	 */
	String serializeEndOrder(int orderId, int stateId, int price, int mode, double distance, int standSeconds, int orderSeconds); 
	
	String serializeApplicationConfirmOrder(MobileDeviceState mobileDeviceState); 
	
	/**
	 * Start and end are longs, and this interface does not fix their unit.
	 */
	String serializeSendManualStand(long startDate, long endDate); 
	
	String serializeRequestLastSuccessfulOrderReceipt(); 

	String serializeRequestPasswordRestore(String phone); 

	String serializeResetFixedPrice(); 
	
	String serializeGetReturningDistance(); 
	
	/**
	 * Sends a whole set of names at once; parseForbiddenPackageNames in ServerResponseDeserializer
	 * returns a Set of the same element type.
	 */
	String serializeForbiddenPackages(Set<String> forbiddenPackages);
	
	String serializeSetOrderState(int orderState); 
	
	/**
	 * Takes a request id plus a free-text remark.
	 */
	String serializeAddDriverRequest(int requestId, String remark); 
	
	String serializeAddDriverClientRequest(); 
	
	String serializeAddDriverCallRequest(); 
	
	String serializeDriverOff();
	
	/**
	 * Turning the driver on takes a state id, but serializeDriverOff takes none.
	 */
	String serializeDriverOn(int stateId); 

	
}
