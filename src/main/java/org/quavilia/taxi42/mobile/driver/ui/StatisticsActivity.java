/*
 * Shows the driver's statistics as a list and offers money, bonus, photo, rating and receipt
 * actions from rows that carry an operation key. onActivityStartedAsync asks the commander for
 * statistics, and commandSuccess turns the StatisticsResponse into rows through showStats. Row
 * buttons open dialogs or activities, which send further commands through the same
 * ACTIVITY_COMMAND_LISTENER. Their replies come back into commandSuccess, which dispatches on the
 * response type. Driver balances are read from state() at the moment each check runs.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quavilia.taxi42.common.AcquiringBinding;
import org.quavilia.taxi42.common.AcquiringPaymentStartInfo;
import org.quavilia.taxi42.common.PriorityBuyParams;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.AcquiringBindingsResponse;
import org.quavilia.taxi42.mobile.driver.commands.AcquiringPaymentStartInfoResponse;
import org.quavilia.taxi42.mobile.driver.commands.PriorityBuyParamsResponse;
import org.quavilia.taxi42.mobile.driver.commands.RequestLastSuccessfulOrderReceiptResponse;
import org.quavilia.taxi42.mobile.driver.commands.Response;
import org.quavilia.taxi42.mobile.driver.commands.StatisticsResponse;

/**
 * Relies on state(), commander(), ACTIVITY_COMMAND_LISTENER and the commandSuccess hook, which it
 * inherits from StatusableActivity.
 */
public class StatisticsActivity extends StatusableActivity {

	/**
	 * Set in onCreate and given a new adapter by showStats, so onCreate must run before any
	 * statistics arrive.
	 */
	private ListView mList;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.statistics_activity);
	        mList = (ListView) findViewById(R.id.stats_list);        
	 }


	 
	/**
	 * Parses "header: text" strings into row maps and binds them to the list with a SimpleAdapter
	 * whose getView adds an action button per row. The rows replace any earlier adapter only when
	 * at least one string parses.
	 */
	private void showStats(String[] stats){
		
			
			// Null or empty input leaves the current list as it is.
			if (stats==null || stats.length==0)
				return;
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();  
			for (String stat : stats){
				// Only the first colon splits, so any later colons stay in the text part.
				int idx = stat.indexOf(":");						
				// Entries with no colon or with the colon as the last character are skipped. For
				// example, "Total:" is dropped, while ":5" is kept with an empty header.
				if ((idx==-1)||(idx==(stat.length()-1)))
					continue;
				// For "bonuses#Bonuses: 120" this gives "bonuses#Bonuses" and " 120"; both are
				// trimmed below.
				final String [] combined = new String [] {stat.substring(0, idx), stat.substring(idx+1) };				
					
				@SuppressWarnings("unchecked")
				Map<String, String> m = new HashMap<String, String>();
				final String header = combined[0].trim();
				// a header of the form "ops#header" carries the operations key before '#'
				if (header.indexOf('#')!=-1){					
					// With the example above, header becomes "Bonuses" and ops becomes "bonuses".
					// Rows without '#' get no "ops" entry at all.
					m.put("header", header.substring(header.indexOf('#')+1));
					m.put("ops", header.substring(0, header.indexOf('#')));
				}else
					m.put("header", header);
				m.put("text", combined[1].trim());
				data.add(m);
				
			}
			
			// If every entry was skipped, the list keeps its previous adapter.
			if (data.isEmpty())
				return;
			
			// Fetched once while building the adapter; every getView call reads this same
			// reference for the bonus check.
			final DriverState st = state();
			String[] from = new String[] {"header", "text"};  
	        int[] to = new int[] { R.id.header, R.id.text};  
			SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.statistics_list_item, from, to){
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					if (v==null)
						return null;
					final LinearLayout ll = (LinearLayout) v.findViewById(R.id.ops);
					// Rows are recycled through convertView, so the button strip is hidden first.
					// Otherwise a reused row could keep a button from another row.
					ll.setVisibility(View.GONE);
					
					// getItem returns the map added to data for this position.
					final Map map = (Map) getItem(position);
					if (map==null)
						return v;
					final String command = (String) map.get("ops");				
					if ((command==null)||(command.isEmpty()))
						return v;
					
					final Button btn = (Button) ll.findViewById(R.id.ops_button);
					// The order of these prefix tests matters: "carphotos" is tested before
					// "carphoto", because "carphotos" also starts with "carphoto" and would
					// otherwise open the single-photo screen.
					if (command.startsWith("balance")){						
						btn.setText("Операции");
						btn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The flag is true when the ops key contains
								// "no-comission-periods", and showBalanceDialog shows its
								// commission-periods entry exactly when the flag is true.
								showBalanceDialog(command.contains("no-comission-periods"));									
							}
						});		
					}else if (command.startsWith("bonuses")){						
						btn.setText("Операции");
						btn.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								showBonusOperationsDialog();									
							}
						});		
					}else if (command.startsWith("carphotos")){						
						btn.setText("Фото");
						btn.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								showCarPhotosActivity();									
							}
						});	
					}else if (command.startsWith("carphoto")){						
						btn.setText("Фото");
						btn.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								showCarPhotoActivity();									
							}
						});	
					}else if (command.startsWith("rating")){						
						btn.setText("Рейтинг");
						btn.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								showRatingActivity();									
							}
						});	
					}else if (command.startsWith("receipt")){						
						btn.setText("Чек");
						btn.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								showReceiptDialog();									
							}
						});	
					}
						
					
					// The strip is shown for balance, carphoto(s), rating and receipt keys, and
					// for bonuses only when the bonus balance is above zero. Any other key leaves
					// it hidden, even though a listener may have been set.
					if (((command.startsWith("balance"))||
						(command.startsWith("bonuses") && st.getBonusBalance()>0)||
						(command.startsWith("carphoto"))||
						(command.startsWith("carphotos"))||
						(command.startsWith("rating"))||
						(command.startsWith("receipt")))){
						
						ll.setVisibility(View.VISIBLE);
					}
					return v;
				}};
			
			
			mList.setAdapter(adapter);
			
			
	}


	/**
	 * The yes button requests the last order receipt. commandSuccess ignores the reply to this
	 * request.
	 */
	private void showReceiptDialog() {
		Utils.newYesNoDialog(this, getString(R.string.receipt), getString(R.string.requestReceiptQuestion), getString(R.string.yes), getString(R.string.no), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commander().requestLastSuccessfulOrderReceipt(null, ACTIVITY_COMMAND_LISTENER);				
			}
		}).show();
		
	}



	private void showRatingActivity() {
		startActivity(new Intent(this, CargoRatingActivity.class));		
	}



	private void showCarPhotosActivity() {
		startActivity(new Intent(this, TakePhotosActivity.class));		
	}
	
	private void showCarPhotoActivity() {
		startActivity(new Intent(this, TakePhotoActivity.class));		
	}



	/**
	 * Starts the main flow: the StatisticsResponse that comes back is rendered by showStats in
	 * commandSuccess.
	 */
	@Override
	protected void onActivityStartedAsync() {
		commander().getStatistics("Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);				
	}

	
	

	/**
	 * Opens a three-entry menu: card top-up, transfer to another driver, and an optional
	 * commission-periods screen. Each entry dismisses the menu before it acts.
	 */
	private void showBalanceDialog(boolean hasComissionPeriods) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.balance_operations_dialog);		
		
		TextView bopsCard = (TextView) dialog.findViewById(R.id.bops_card);
		bopsCard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Below Android 4.4 (API 19) only a toast is shown. Otherwise the bindings request
				// returns an AcquiringBindingsResponse, which commandSuccess turns into the card
				// dialog.
				if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
					Toast.makeText(StatisticsActivity.this, "Для работы с банковскими картами необходима версия Android 4.4 или выше", Toast.LENGTH_LONG).show();
					return;
				}
				commander().retrieveAcquiringBindings("Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
				
			}
		});
		
		
		TextView bopsDriver = (TextView) dialog.findViewById(R.id.bops_driver);
		bopsDriver.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
				// The state is read once when the transfer dialog opens, and the OK handler
				// compares against that reference.
				final DriverState st = state();
				// This local shadows the outer menu dialog, so every listener below refers to the
				// transfer dialog.
				final Dialog dialog = new Dialog(StatisticsActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.transfer_money_dialog);				
				Button okButton = (Button) dialog.findViewById(R.id.trans_ok_button);
				Button cancelButton = (Button) dialog.findViewById(R.id.transf_cancel_button);
				okButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Checks run in this order: recipient filled, sum filled, integer parse,
						// not above the balance, above zero. For example, "12.5" fails the parse,
						// and "0" passes the balance check but is rejected as not positive.
						TextView oCall = (TextView) dialog.findViewById(R.id.transf_call_name);
						TextView oSum = (TextView) dialog.findViewById(R.id.transf_sum);
						final CharSequence call = oCall.getText();
						if ((call==null)||("".equals(call.toString()))){
							Toast.makeText(StatisticsActivity.this, "Позывной получателя не указан", Toast.LENGTH_SHORT).show();
							return;
						}
						final CharSequence sum = oSum.getText();
						if ((sum==null)||("".equals(sum.toString()))){
							Toast.makeText(StatisticsActivity.this, "Сумма перевода не указана", Toast.LENGTH_SHORT).show();
							return;
						}
						int s = 0;
						try{
							s = Integer.parseInt(sum.toString());
						}catch(Exception x){
							Toast.makeText(StatisticsActivity.this, "Введена некорректная сумма", Toast.LENGTH_SHORT).show();
							return;
						}
						if (s>st.getBalance()){
							Toast.makeText(StatisticsActivity.this, "Сумма не может быть больше "+st.getBalance()+"руб", Toast.LENGTH_SHORT).show();
							return;
						}
						if (s<=0){
							Toast.makeText(StatisticsActivity.this, "Сумма должна быть больше нуля", Toast.LENGTH_SHORT).show();
							return;
						}
						// The transfer dialog closes only after every check has passed, so a
						// rejected input keeps the entered values for correction.
						dialog.dismiss();
						commander().transferMoney(call.toString(), s, "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
						
					}
				});
				
				cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});			
				dialog.show();
				
			}
		});
		
		
		TextView bopsCP = (TextView) dialog.findViewById(R.id.bops_comission_periods);
		// Hidden by default and shown with a listener only when the flag is true.
		bopsCP.setVisibility(View.GONE);
		
		if (hasComissionPeriods){
			bopsCP.setVisibility(View.VISIBLE);
			bopsCP.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startActivity(new Intent(StatisticsActivity.this, DriverComissionPeriodsActivity.class));
				}
			});
		}
		
		DriverState state = this.state();
		// A null state or a balance of zero or less disables the transfer entry. Card top-up stays
		// available either way.
		bopsDriver.setEnabled(state!=null && state.getBalance()>0f);
		dialog.show();
	}



	/**
	 * Opens the bonus menu: bonuses to bill, an optional priority purchase, and bonus transfer to
	 * another driver.
	 */
	private void showBonusOperationsDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bonuses_operations_dialog);
		
		TextView bopsBill = (TextView) dialog.findViewById(R.id.bops_bill);
		TextView bopsDriver = (TextView) dialog.findViewById(R.id.bops_driver);
		
		bopsBill.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final DriverState st = state();
				dialog.dismiss();
				final Dialog dialog = new Dialog(StatisticsActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.bonuses_to_bill_dialog);				
				Button okButton = (Button) dialog.findViewById(R.id.btb_ok_button);
				Button cancelButton = (Button) dialog.findViewById(R.id.btb_cancel_button);
				cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				okButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Here the zero check comes before the balance check, the reverse of the
						// transfer dialogs. Entering "-5" therefore shows the must-be-positive
						// toast, whatever the balance is.
						EditText oSum = (EditText) dialog.findViewById(R.id.btb_sum);
						final CharSequence sum = oSum.getText();
						if ((sum==null) || ("".equals(sum.toString()))){
							Toast.makeText(StatisticsActivity.this, "Количество бонусов не указано", Toast.LENGTH_SHORT).show();
							return;
						}
						int s = -1;
						try{
							s = Integer.parseInt(sum.toString());
						}catch(Exception x){
							Toast.makeText(StatisticsActivity.this, "Количество бонусов указано не верно", Toast.LENGTH_SHORT).show();
							return;
						}
						if (s<=0){
							Toast.makeText(StatisticsActivity.this, "Количество бонусов должно быть больше нуля", Toast.LENGTH_SHORT).show();
							return;
						}
						if (s>st.getBonusBalance()){
							Toast.makeText(StatisticsActivity.this, "Количество бонусов не должно превышать "+st.getBonusBalance(), Toast.LENGTH_SHORT).show();
							return;
						}
						dialog.dismiss();						
						// Sends the bonus-to-bill request; its reply reaches commandSuccess like
						// every other command's.
						commander().bonusesToBill(s, "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
						
					}
				});
				dialog.show();
				
				
				
			}
		});
		
		TextView bopsPrio = (TextView) dialog.findViewById(R.id.bops_priority);
		final DriverState st = state();
		// The visibility comes from isLight(), and the branch below reads it back, so the click
		// listener is attached only when the entry is shown.
		bopsPrio.setVisibility(st.isLight() ? View.VISIBLE : View.GONE);
		if (bopsPrio.getVisibility()==View.VISIBLE){
			bopsPrio.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The reply is a PriorityBuyParamsResponse, which commandSuccess checks
					// against the bonus balance before asking for confirmation.
					commander().getPriorityBuyParams("Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);					
				}
			});
		}
		
		bopsDriver.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				final DriverState st = state();
				dialog.dismiss();
				
				// This also shadows the menu dialog. The layout reuses the trans_/transf_ ids of
				// the money transfer dialog, but the limit is the bonus balance.
				final Dialog dialog = new Dialog(StatisticsActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.bonuses_to_driver_dialog);				
				Button okButton = (Button) dialog.findViewById(R.id.trans_ok_button);
				Button cancelButton = (Button) dialog.findViewById(R.id.transf_cancel_button);
				cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				okButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TextView oCall = (TextView) dialog.findViewById(R.id.transf_call_name);
						TextView oSum = (TextView) dialog.findViewById(R.id.transf_sum);
						final CharSequence call = oCall.getText();
						if ((call==null)||("".equals(call.toString()))){
							Toast.makeText(StatisticsActivity.this, "Позывной получателя не указан", Toast.LENGTH_SHORT).show();
							return;
						}
						final CharSequence sum = oSum.getText();
						if ((sum==null)||("".equals(sum.toString()))){
							Toast.makeText(StatisticsActivity.this, "Количество бонусов не указано", Toast.LENGTH_SHORT).show();
							return;
						}
						int s = 0;
						try{
							s = Integer.parseInt(sum.toString());
						}catch(Exception x){
							Toast.makeText(StatisticsActivity.this, "Введено некорректное количество бонусов", Toast.LENGTH_SHORT).show();
							return;
						}
						if (s>st.getBonusBalance()){
							Toast.makeText(StatisticsActivity.this, "Количество бонусов не может быть больше "+st.getBonusBalance(), Toast.LENGTH_SHORT).show();
							return;
						}
						if (s<=0){
							Toast.makeText(StatisticsActivity.this, "Количество бонусов должно быть больше нуля", Toast.LENGTH_SHORT).show();
							return;
						}
						dialog.dismiss();
						commander().transferBonus(call.toString(), s, "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
						
					}
				});			
				dialog.show();
				
			}
		});
		
		dialog.show();
		
		
		
		
	}

	
	
	/**
	 * Dispatches each successful reply by its response type. The receipt reply is ignored, and any
	 * type not matched below triggers a fresh statistics request, which rebuilds the list through
	 * showStats.
	 */
	@Override
	protected void commandSuccess(Response response) {
		super.commandSuccess(response);
		if (response instanceof StatisticsResponse){
			String[] statistics = ((StatisticsResponse)response).getItems();
			showStats(statistics);
		}else if (response instanceof PriorityBuyParamsResponse){
			final PriorityBuyParams params = ((PriorityBuyParamsResponse)response).getPriorityBuyParams();
			final DriverState st = state();
			// If the price is greater than the bonus balance, the purchase stops with a toast. For
			// example, a price of 500 with 300 bonuses never reaches the confirmation dialog.
			if (params.getPrice()>st.getBonusBalance()){
				Toast.makeText(this, "На вашем счету недостаточно бонусов для покупки приоритета", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Utils.newYesNoDialog(StatisticsActivity.this, 
					       "Покупка приоритета", 
					       "Приоритет: "+params.getPriority()+
					       "\nДлительность действия (дней): "+params.getDays()+
					       "\nСтоимость (бонусов): "+params.getPrice()+
					       "\nНачало действия: "+params.getStarts()+
					       "\n\nКупить?", 
					       "Купить", 
					       "Отмена", new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The purchase request carries no fields of params; only the confirmation text
					// uses them.
					commander().buyPriority("Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
				}
			}).show();	
			
		}else if (response instanceof AcquiringBindingsResponse){
			final List<AcquiringBinding> bindings = ((AcquiringBindingsResponse)response).getAcquiringBindings();
			final Dialog dialog = new Dialog(StatisticsActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.acquiring_dialog);
			Button okButton = (Button) dialog.findViewById(R.id.acq_button_apply);
			Button cancelButton = (Button) dialog.findViewById(R.id.acq_button_cancel);
			final EditText amount = (EditText) dialog.findViewById(R.id.amount);
			final RadioGroup bs = (RadioGroup) dialog.findViewById(R.id.cards_radioGroup);
			okButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty or non-numeric amount leaves amnt at 0, so it falls into the same
					// rejection as a zero or negative entry.
					double amnt = 0;
					try{
						amnt = Double.parseDouble(amount.getText().toString());
					}catch(Exception x){
						
					}
					if (amnt<=0){
						Toast.makeText(StatisticsActivity.this, "Введена некорректная сумма", Toast.LENGTH_SHORT).show();
						return;
					}
					// Stays null when the no-binding option is checked, and startAcquiringPayment
					// receives that null.
					String bindingId = null;
					int checkedId = bs.getCheckedRadioButtonId();
					// card radio buttons use their binding index as id
					if (checkedId!=R.id.no_binding_button)
						bindingId = bindings.get(checkedId).getBindingId();
					dialog.dismiss();
					commander().startAcquiringPayment(bindingId, amnt, "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);					
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});					
			
			// Each card button gets its list index as id and shows the masked card number and
			// expiry date. With no bindings, only the options already in the layout remain.
			if (bindings!=null && !bindings.isEmpty()){
				for (int i=0; i<bindings.size(); i++){
					RadioButton b = new RadioButton(StatisticsActivity.this);
					b.setText(bindings.get(i).getMaskedPan()+", "+bindings.get(i).getExpiryDate());
					b.setId(i);
					bs.addView(b);
				}								
			}
			dialog.show();
			
		}else if (response instanceof AcquiringPaymentStartInfoResponse){
			final AcquiringPaymentStartInfo info = ((AcquiringPaymentStartInfoResponse)response).getAcquiringPaymentStartInfo();
			// AcquiringActivity starts only when a non-empty redirect URL came back. The md value
			// is passed under the "uid" key, and a missing URL ends the flow silently.
			if ((info.getRedirectUrl()!=null)&&(!info.getRedirectUrl().isEmpty())){
				Intent intent = new Intent(StatisticsActivity.this, AcquiringActivity.class);
				intent.putExtra("rurl", info.getRedirectUrl());
				intent.putExtra("pareq", info.getPaReq());
				intent.putExtra("termurl", info.getTermUrl());
				intent.putExtra("uid", info.getMd());
				startActivity(intent);
			}
		}else if (response instanceof RequestLastSuccessfulOrderReceiptResponse){
			//здесь ничего не делаем
			return;
		}else
			this.commander().getStatistics("Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
		
		
	}


}
