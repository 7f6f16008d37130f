package org.quavilia.taxi42.mobile.driver.commands;

import java.util.Set;

import org.quavilia.taxi42.common.MobileDeviceState;
import org.quavilia.taxi42.common.protocol.TimeShift;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.taximeter.TripInfo;

/**
 * Each method turns one server command and its arguments into a String.
 */
public interface ServerApiSerializer {

	/**
	 * Takes the current driver state and trip info together in one call.
	 */
	String serializeGetState(DriverState actualDriverState, TripInfo tripInfo); 
	
	String serializeSetDirection(String place1, String place2, String comment);
	
	String serializeClearDirection(); 
	
	String serializeSendDriverPhoto(byte[] photo); 
	
	/**
	 * The four photos go in front, right, left, back order; swapping arguments silently swaps the
	 * photos.
	 */
	String serializeSendDriverPhotos(byte[] frontPhotoBytes, byte[] rightPhotoBytes, byte[] leftPhotoBytes, byte[] backPhotoBytes);
	
	String serializeTimeShiftExchange(TimeShift timeShift);

	String serializeSetDriverState(int driverStateId); 
	
	String serializeTakeOrder(int orderId, int takeMode); 
	
	String serializeAcceptOrder(int orderId); 
	
	String serializeRejectOrder(int orderId); 
	
	String serializeSos(); 
	
	String serializeCancelSos(); 
	
	/**
	 * Amount is an int count of cents, so 150 means 1.50 in the account currency.
	 */
	String serializeTransferMoney(String donor, int cents); 
	
	String serializeTransferBonus(String donor, int cents); 
	
	/**
	 * Also counts in int cents, like the transfer methods.
	 */
	String serializeBonusesToBill(int cents); 
	
	String serializeRetrieveDriverRequests(); 
	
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
	 * Unlike the cent-based transfers, sum is a double, not a count of cents.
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
	 * The whole addons array is passed in one call.
	 */
	String serializeSetOrderPriceAddons(int[] addons);

	String serializeRetrievePlaces();
	
	String serializeApplyDriverComissionPeriods(int driverComissionPeriodId);

	String serializeRetrieveDriverComissionPeriods();
	
	String serializeRetrieveDistributedCalls(int orderMode); 
	
	String serializeRetrieveReservedDistributedCalls(); 

	String serializeRetrieveNearDistributedCalls(); 
	
	String serializeRetrieveNextOrders(); 
	
	/**
	 * Takes both the order id and a request id.
	 */
	String serializeCancelReserveOrder(int orderId, int requestId); 
	
	/**
	 * All amounts are ints except duration, which alone is a double.
	 */
	String serializeEndOrder(int orderSum, int fixedPrice, int barBonuses, int paymentMode, double duration, int distance, int waitingTime); 
	
	String serializeApplicationConfirmOrder(MobileDeviceState mobileDeviceState); 
	
	/**
	 * Start and end are long values.
	 */
	String serializeSendManualStand(long startDate, long endDate); 
	
	String serializeRequestLastSuccessfulOrderReceipt(); 

	String serializeRequestPasswordRestore(String phone); 

	String serializeResetFixedPrice(); 
	
	String serializeGetReturningDistance(); 
	
	String serializeForbiddenPackages(Set<String> forbiddenPackages);
	
	String serializeSetOrderState(int orderState); 
	
	String serializeAddDriverRequest(int type, String name); 
	
	String serializeAddDriverClientRequest(); 
	
	String serializeAddDriverCallRequest(); 
	
	String serializeDriverOff();
	
	String serializeDriverOn(int orderMode); 

	
}
