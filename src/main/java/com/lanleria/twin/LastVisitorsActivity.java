/*
 * Shows the people who visited the user's profile, split into three grids: today, within 7 days
 * and within 30 days. onCreate builds one UsersAdapter per grid, and every grid opens the tapped
 * user's profile through clickOnUser. It then asks the service for the visitor list. The callback
 * hands a non-null result to loadLastVisitors(result), which keeps one entry per visitor id and
 * files each into a grid through getList. It then fills the adapters and shows or hides each
 * section and the no-visitors text.
 */
package com.lanleria.twin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.LastVisitorsDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.api.dto.VisitorDto;
import com.lanleria.twin.server.ErrorHandler;
import com.lanleria.twin.server.IServerResultListener;
import com.lanleria.twin.users.UsersAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LastVisitorsActivity extends BaseActivity {

	/**
	 * Width in dp; each adapter receives it after DpHelper converts it to pixels.
	 */
	private static final int DECREASE_WIDTH = 70;
	private View noVisitors;
	private UsersAdapter visitorsTodayAdapter;
	private GridView visitorsTodayGrid;
	private View visitorsTodayLayout;
	private View visitorsTodayText;
	private UsersAdapter visitorsIn7DaysAdapter;
	private GridView visitorsIn7DaysGrid;
	private View visitorsIn7DaysLayout;
	private View visitorsIn7DaysText;
	private UsersAdapter visitorsIn30DaysAdapter;
	private GridView visitorsIn30DaysGrid;
	private View visitorsIn30DaysLayout;
	private View visitorsIn30DaysText;

	/**
	 * Milliseconds in a day, 86,400,000. Long arithmetic keeps 30 * ONE_DAY (2,592,000,000) from
	 * overflowing an int.
	 */
	private static final long ONE_DAY = (24L * 60L * 60L * 1000L); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so ahead of BaseActivity's own setup.
		clearNewVisitors();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.last_visitors);
		
		noVisitors = findViewById(R.id.noVisitorsText);
		visitorsTodayText = findViewById(R.id.visitorsTodayText);
		visitorsIn7DaysText = findViewById(R.id.visitorsIn7DaysText);
		visitorsIn30DaysText = findViewById(R.id.visitorsIn30DaysText);
		
		visitorsTodayLayout =  findViewById(R.id.visitorsTodayLayout);
		visitorsIn7DaysLayout =  findViewById(R.id.visitorsIn7DaysLayout);
		visitorsIn30DaysLayout =  findViewById(R.id.visitorsIn30DaysLayout);
		
		// imageLoader and defaultOptions are not declared here and come from the superclass; all
		// three adapters are built with identical arguments.
		this.visitorsTodayAdapter = new UsersAdapter(R.layout.visitor_item, this,DpHelper.convertToPx(this, DECREASE_WIDTH), null, imageLoader, defaultOptions);
		this.visitorsTodayGrid = (GridView) findViewById(R.id.visitorsTodayGrid);
		visitorsTodayGrid.setAdapter(visitorsTodayAdapter);
		visitorsTodayGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The cast relies on every adapter item being a UserShortInformationDto.
				clickOnUser((UserShortInformationDto) parent.getAdapter().getItem(position));
			}
		});
	
		this.visitorsIn7DaysAdapter = new UsersAdapter(R.layout.visitor_item, this,DpHelper.convertToPx(this, DECREASE_WIDTH), null, imageLoader, defaultOptions);
		this.visitorsIn7DaysGrid = (GridView) findViewById(R.id.visitorsIn7DaysGrid);
		visitorsIn7DaysGrid.setAdapter(visitorsIn7DaysAdapter);
		visitorsIn7DaysGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				clickOnUser((UserShortInformationDto) parent.getAdapter().getItem(position));
			}
		});
		
		this.visitorsIn30DaysAdapter = new UsersAdapter(R.layout.visitor_item, this,DpHelper.convertToPx(this, DECREASE_WIDTH), null, imageLoader, defaultOptions);
		this.visitorsIn30DaysGrid = (GridView) findViewById(R.id.visitorsIn30DaysGrid);
		visitorsIn30DaysGrid.setAdapter(visitorsIn30DaysAdapter);
		visitorsIn30DaysGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				clickOnUser((UserShortInformationDto) parent.getAdapter().getItem(position));
			}
		});
		
		loadLastVisitors();
		
	}
	
	/**
	 * Protected, so a subclass can change what tapping a visitor does.
	 */
	protected void clickOnUser(UserShortInformationDto user) {
		viewUserProfile(user);
	}

	private void loadLastVisitors() {
		service.getLastVisitors(getSessionId(), new IServerResultListener<LastVisitorsDto>() {

			@Override
			public void onFinish(LastVisitorsDto result) {
				// A null result reports a generic error and leaves every view's visibility as the
				// layout set it.
				if (result != null) {
					loadLastVisitors(result);
				}
				else {
					ErrorHandler.handleException(LastVisitorsActivity.this, null);
				}
				
			}

			@Override
			public void onError(TwinException exception) {
				ErrorHandler.handleException(LastVisitorsActivity.this, exception);
			}
		});
	}
	
	protected void loadLastVisitors(final LastVisitorsDto result) {
		// With no result or no visitor list, all three sections are hidden and only the
		// no-visitors text shows.
		if (result != null && result.getVisitors()!=null) {
			List<UserShortInformationDto> visitorsToday = new ArrayList<UserShortInformationDto>();
			List<UserShortInformationDto> visitorsIn7Days = new ArrayList<UserShortInformationDto>();
			List<UserShortInformationDto> visitorsIn30Days = new ArrayList<UserShortInformationDto>();
			// The boundaries come from the server's current date, not the device clock, e.g.
			// in7Days = currentDate - 604,800,000 ms.
			final Date currentDate = result.getCurrentDate();
			final Date in7Days = new Date(currentDate.getTime() - 7 * ONE_DAY);
			final Date in30Days = new Date(currentDate.getTime() - 30 * ONE_DAY);
			Date[] dates = new Date[] {currentDate, in7Days, in30Days};
			// dates and lists are parallel: index 0 is today, 1 is 7 days, 2 is 30 days, and
			// getList returns lists[i] for the matching dates[i].
			List<UserShortInformationDto>[] lists = new List[]{visitorsToday, visitorsIn7Days, visitorsIn30Days};
			UsersAdapter[] adapters = new UsersAdapter[] {visitorsTodayAdapter, visitorsIn7DaysAdapter, visitorsIn30DaysAdapter};
			List<Long> userIds = new ArrayList<Long>();
			
			for (VisitorDto visitorDto: result.getVisitors()) {
				// Long.parseLong throws NumberFormatException if the visitor id is not a decimal
				// number.
				long id = Long.parseLong(visitorDto.getVisitorId());
				// Only the first entry for each id is kept, so a repeat visitor lands in the grid
				// of their first-listed visit.
				if (!userIds.contains(id)) {
					UserShortInformationDto visitor = new UserShortInformationDto();
					visitor.setId(id);
					visitor.setUserName(visitorDto.getVisitorName());
					visitor.setAvatarUrl(visitorDto.getVisitorAvatarUrl());
					getList(visitorDto.getVisitDate(), dates, lists).add(visitor);
					userIds.add(id);
				}
			}
			// A section's layout and heading are shown only when its list is non-empty; otherwise
			// both are GONE.
			if (lists[0].size() != 0) {
				visitorsTodayAdapter.addNewUsers(lists[0]);
				visitorsTodayLayout.setVisibility(View.VISIBLE);
				visitorsTodayText.setVisibility(View.VISIBLE);
			}
			else {
				visitorsTodayLayout.setVisibility(View.GONE);
				visitorsTodayText.setVisibility(View.GONE);
				
			}
			
			
			if (lists[1].size() != 0) {
				visitorsIn7DaysAdapter.addNewUsers(lists[1]);
				visitorsIn7DaysLayout.setVisibility(View.VISIBLE);
				visitorsIn7DaysText.setVisibility(View.VISIBLE);
			}
			else {
				visitorsIn7DaysLayout.setVisibility(View.GONE);
				visitorsIn7DaysText.setVisibility(View.GONE);
				
			}
			
			
			if (lists[2].size() != 0) {
				visitorsIn30DaysAdapter.addNewUsers(lists[2]);
				visitorsIn30DaysLayout.setVisibility(View.VISIBLE);
				visitorsIn30DaysText.setVisibility(View.VISIBLE);
			}
			else {
				visitorsIn30DaysLayout.setVisibility(View.GONE);
				visitorsIn30DaysText.setVisibility(View.GONE);
				
			}	
			
			// The no-visitors text appears only when all three lists came out empty.
			if (lists[0].size() == 0 && lists[1].size() == 0 && lists[2].size() == 0) {
				noVisitors.setVisibility(View.VISIBLE);
			}
			else {
				noVisitors.setVisibility(View.GONE);	
			}
		}
		else {
			visitorsTodayLayout.setVisibility(View.GONE);
			visitorsTodayText.setVisibility(View.GONE);
			visitorsIn7DaysLayout.setVisibility(View.GONE);
			visitorsIn7DaysText.setVisibility(View.GONE);
			visitorsIn30DaysLayout.setVisibility(View.GONE);
			visitorsIn30DaysText.setVisibility(View.GONE);
			noVisitors.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the list for the first boundary that the visit is at or after. With currentDate T, a
	 * visit at T-10 days fails T and T-7 days and matches T-30 days, giving lists[2].
	 */
	private List<UserShortInformationDto> getList(Date visitDate, Date[] dates, List<UserShortInformationDto>[] lists) {
		int i = 0;
		for (Date dt: dates) {
			if (visitDate.after(dt) || visitDate.equals(dt)) {
				break;
			}
			i++;
		}
		// A visit older than every boundary leaves i at 3; clamping to 2 puts it in the 30-day
		// list rather than indexing past the array.
		i = Math.min(i, dates.length - 1);
		return lists[i];
	}

}
