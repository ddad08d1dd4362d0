/*
 * Shows a list of devices with key, type, an online-status icon and a picture for the device type.
 * A tap opens CourseHomeActivity with the device's fields as extras. Before the launch, the
 * device's Bluetooth target is stored in the HoldBluetooth singleton when one is set, which is
 * state shared with the rest of the app. The type picture comes from an asset named after part of
 * the device type, with a built-in default when it can't be loaded. The optional listener hears
 * about the tap before any of this happens.
 */
package com.torrodor.pprobot.http.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.other.HoldBluetooth;
import com.torrodor.pprobot.ui.activity.CourseHomeActivity;

import java.io.InputStream;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.TrainViewHolder>{


    private Context context;
    private List<Device> deviceList;
    private OnItemClickListener listener;

    public DeviceAdapter(Context context, List<Device> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }

    @Override
    public TrainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrainViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false) );
    }

    @Override
    public void onBindViewHolder(@NonNull TrainViewHolder holder, final int position) {
        Device device = deviceList.get(position);
        holder.name_txt.setText(device.getDeviceKey());
        holder.tag_txt.setText(device.getDeviceType());

        //设置在线状态
        if (device.getExtraNum() != null && device.getExtraNum().equals(0)){
            // extraNum 0 shows the offline icon and 1 shows the online icon; null or any other
            // value leaves the status image as it already is.
            Bitmap map = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_offline);
            holder.statusImage.setImageBitmap(map);
        }else if(device.getExtraNum() != null && device.getExtraNum().equals(1)){
            Bitmap map = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_online);
            holder.statusImage.setImageBitmap(map);
        }

        // The asset name is the second dash-separated part of the device type, so a type "X-Y"
        // loads "Y.png". A type without a dash, a null type or a missing asset throws inside this
        // block and lands in the catch below. Try-with-resources closes the stream on both paths.
        try (InputStream picture = context.getResources().getAssets().open(device.getDeviceType().split("-")[1]+".png")) {

            Bitmap map = BitmapFactory.decodeStream(picture);
            holder.preimage.setImageBitmap(map);
        } catch (Exception e) {
            //找不到照片则给默认
            e.printStackTrace();
            // Fallback picture for any failure while opening or reading the type asset.
            Bitmap map = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_type_default);
            holder.preimage.setImageBitmap(map);
        }
        // The device is read again by position on click, so the extras come from the current list
        // entry at that index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onItemClick(v, position);
                }
                Device device = deviceList.get(position);

                Intent intent = new Intent(context.getApplicationContext(), CourseHomeActivity.class);
                intent.putExtra("deviceId",device.getId());
                intent.putExtra("deviceType",device.getDeviceType());
                intent.putExtra("deviceKey",device.getDeviceKey());
                intent.putExtra("deviceIp",device.getDeviceIp());
                intent.putExtra("extraStr",device.getExtraStr());
                intent.putExtra("deviceMacType",device.getDeviceMacType());
                // The same extraStr value goes out a second time under "serverIp", with null
                // turned into an empty string. Readers of "serverIp" never get null, while
                // "extraStr" can still be null.
                intent.putExtra("serverIp",device.getExtraStr() == null?"":device.getExtraStr());
                //已设置蓝牙设备时保存为目标设备
                if (device.getTargetBluetooth() !=null) {

                    // Set before startActivity so the launched screen can already find the target.
                    // A device without a Bluetooth target leaves any earlier target in the
                    // singleton unchanged.
                    HoldBluetooth.getInstance().setTargetDevice(device.getTargetBluetooth());
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops notifications.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener  = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(final View view, int postion);
    }

    @Override
    public int getItemCount() {
        return this.deviceList.size();
    }

    /**
     * Caches the four child views once per inflated row, so binding only fills them in.
     */
    class TrainViewHolder extends RecyclerView.ViewHolder{
        TextView name_txt;
        TextView tag_txt;
        ImageView preimage;
        ImageView statusImage;

        public TrainViewHolder(@NonNull View itemView) {
            super(itemView);
            this.name_txt = itemView.findViewById(R.id.item_train_name);
            this.tag_txt = itemView.findViewById(R.id.item_train_tag);
            this.preimage =  itemView.findViewById(R.id.item_img);
            this.statusImage = itemView.findViewById(R.id.item_status_img);
        }
    }
}
