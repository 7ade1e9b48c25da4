package com.alvonia.wovo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.NotificationActivity;
import com.alvonia.wovo.model.NotificationModel;

import java.util.List;

/**
 * Notification rows: the icon depends on the type, and an unread marker shows until the row is
 * tapped. Tapping opens a deep link in the hosting NotificationActivity.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {


    private final Context context;
    private final List<NotificationModel> list;

    /**
     * The context must be a NotificationActivity, because the click handlers cast it.
     */
    public NotificationListAdapter(Context context, List<NotificationModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_list_item, viewGroup, false);

        ViewHolder viewHolder =new ViewHolder(v);
        SharedPreferences preferences= WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String getSelectedLanguage=preferences.getString("current_language","en-US");
        // Language codes containing "my" get the replacement fonts on the new row.
        if(getSelectedLanguage.contains("my")){
            WovoApplication.fontChanger.replaceFonts((ViewGroup) v);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        NotificationModel model = list.get(i);
        viewHolder.message.setText(model.getNotificationMessage());
        viewHolder.age.setText(model.getNotificationCreated());
        viewHolder.id = model.getNotificationID();
        viewHolder.dateTime = model.getEventDateTime();
        viewHolder.type = model.getNotificationType();
        viewHolder.isRead = model.getNotificationIsRead();
        // A type not listed here leaves the icon and the unread marker as they were on the
        // recycled row. A null type throws here.
        switch (model.getNotificationType()) {
            case "EventReminder":
                if (!viewHolder.isRead) {
                    viewHolder.notificationRead.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.notificationRead.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.calendar).into(viewHolder.imageView);
                break;
            case "BroadCast":
                if (!viewHolder.isRead) {
                    viewHolder.notificationRead.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.notificationRead.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.list_broadcast).into(viewHolder.imageView);
                break;
            case "AreYouSafe":
                if (!viewHolder.isRead) {
                    viewHolder.notificationRead.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.notificationRead.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.icon_emergency_new).into(viewHolder.imageView);
                break;

            case "Payslip":
                if (!viewHolder.isRead) {
                    viewHolder.notificationRead.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.notificationRead.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.img_payslips).into(viewHolder.imageView);
                break;

            case "NewsLetters":
                if (!viewHolder.isRead) {
                    viewHolder.notificationRead.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.notificationRead.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.img_newsletter).into(viewHolder.imageView);
                break;
            case "Connect":
                if (!viewHolder.isRead) {
                    viewHolder.notificationRead.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.notificationRead.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.menu_connect).into(viewHolder.imageView);
                break;

            case "Survey":
                if (!viewHolder.isRead) {
                    viewHolder.notificationRead.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.notificationRead.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.list_survey).into(viewHolder.imageView);
                break;
            case "InDashBoardSurvey":
                if (!viewHolder.isRead) {
                    viewHolder.notificationRead.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.notificationRead.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.list_survey).into(viewHolder.imageView);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView message;
        private TextView age;
        private ImageView notificationRead;
        private String id;
        private String dateTime;
        private String type;
        public boolean isRead;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.notificationImage);
            message = itemView.findViewById(R.id.notificationHeader);
            age = itemView.findViewById(R.id.age);
            notificationRead = itemView.findViewById(R.id.notificationRead);
            notificationRead.setVisibility(View.GONE);
            // The marker hides at once on tap; the model's read flag is not changed here, so
            // rebinding shows it again.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    notificationRead.setVisibility(View.GONE);
                    if (type.equalsIgnoreCase("EventReminder")) {
                        String dateTime = list.get(position).getEventDateTime();
                        int day, month, year;
                        // Two date forms are handled. With a space, the date comes first as
                        // month/day/year, for example "3/14/2024 10:00" gives day 14, month 3,
                        // year 2024. With a "T", it is ISO year-month-day, for example
                        // "2024-03-14T10:00" gives the same date.
                        if (dateTime.contains(" ")) {
                            int index = dateTime.indexOf(" ");
                            String date = dateTime.substring(0, index);
                            String dateArray[] = date.split("/");
                            day = Integer.parseInt(dateArray[1]);
                            month = Integer.parseInt(dateArray[0]);
                            year = Integer.parseInt(dateArray[2]);
                            // The notification ID must be a numeric string; a non-numeric one
                            // throws, and nothing catches it.
                            startHomeActivityforEventFragment(day, month, year, Integer.parseInt(list.get(position).getNotificationID()));

                        } else if (dateTime.contains("T")) {

                            String date = dateTime.substring(0, dateTime.indexOf("T"));
                            String dateArray[] = date.split("-");
                            month = Integer.parseInt(dateArray[1]);
                            year = Integer.parseInt(dateArray[0]);
                            day = Integer.parseInt(dateArray[2]);
                            startHomeActivityforEventFragment(day, month, year, Integer.parseInt(list.get(position).getNotificationID()));
                        }
                        ((NotificationActivity)context).launchDeepLink(type,Integer.parseInt(list.get(position).getNotificationID()));
                    }else{
                        ((NotificationActivity)context).launchDeepLink(type,Integer.parseInt(id));
                    }
                }
            });
        }
    }
    private void startHomeActivityforEventFragment(int day, int month, int year,int notificationId) {
        ((NotificationActivity)context).launchHomeActivityEvent(day, month, year,notificationId);
    }
}
