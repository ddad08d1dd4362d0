/*
 * Lists Device entries. Each row shows a Bluetooth status, a display name, a robot picture chosen
 * from that name, and the MAC text. The status comes from two fields the owner sets: connectedMac
 * and connectingMac. A row whose MAC equals connectedMac shows connected; otherwise one matching
 * connectingMac shows connecting; any other row shows lost. Neither setter redraws anything, so
 * the caller must notify the adapter after changing them.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.model.Device;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    private String connectedMac = "";
    private String connectingMac = "";
    private Context context;
    private List<Device> devices;
    private OnDeviceClickListener itemClickListener;
    public DeviceListAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Device device = devices.get(position);
        // The connected test runs first, so it wins when a MAC is in both fields. After
        // setConnectedMac("A"), both fields hold "A" and the device with MAC "A" shows connected,
        // not connecting.
        if(connectedMac != null && device.getDeviceMac() != null && connectedMac.equals(device.getDeviceMac())){
            holder.bleStatusImage.setImageDrawable(context.getDrawable(R.drawable.ble_connect));
            holder.statusText.setText(context.getString(R.string.device_connected));
            holder.statusText.setTextColor(context.getColor(R.color.logo_color));
        }else if(!connectingMac.isEmpty() && device.getDeviceMac() != null && connectingMac.equals(device.getDeviceMac())){
            holder.bleStatusImage.setImageDrawable(context.getDrawable(R.drawable.ble_lost));
            holder.statusText.setText(context.getString(R.string.common_connecting));
            holder.statusText.setTextColor(context.getColor(R.color.dark_color));
        }else{
            holder.bleStatusImage.setImageDrawable(context.getDrawable(R.drawable.ble_lost));
            holder.statusText.setText(context.getString(R.string.device_lost));
            holder.statusText.setTextColor(context.getColor(R.color.dark_gray_text));
        }
        // The display name comes from getDeviceType, not a name field. String.replace removes
        // every occurrence of the literal prefix, not just a leading one.
        String name = device.getDeviceType().replace("示例-", "");
        holder.nameText.setText(name);
        // These checks are not exclusive. Each match overwrites the image, so the last matching
        // check wins: a name containing both "x3" and "s8" shows the s8 image. If nothing matches,
        // the row shows the layout's image, not one an earlier bind of this holder set.
        holder.robotImage.setImageDrawable(context.getDrawable(R.drawable.robot_x3));
        // contains is case-sensitive, so a name holding "X3" or "Mini" matches none of these
        // checks.
        if(name.contains("mini")){
            holder.robotImage.setImageDrawable(context.getDrawable(R.drawable.robot_voli));
        }
        if(name.contains("y10")){
            holder.robotImage.setImageDrawable(context.getDrawable(R.drawable.robot_y10pro));
        }
        if(name.contains("y20")){
            holder.robotImage.setImageDrawable(context.getDrawable(R.drawable.robot_y20p));
        }
        if(name.contains("x3")){
            holder.robotImage.setImageDrawable(context.getDrawable(R.drawable.robot_x3));
        }
        if(name.contains("x4")){
            holder.robotImage.setImageDrawable(context.getDrawable(R.drawable.robot_x4));
        }
        if(name.contains("s8")){
            holder.robotImage.setImageDrawable(context.getDrawable(R.drawable.robot_s8));
        }
        if(name.contains("s7")){
            holder.robotImage.setImageDrawable(context.getDrawable(R.drawable.robot_s7));
        }
        if(name.contains("s6")){
            holder.robotImage.setImageDrawable(context.getDrawable(R.drawable.robot_s6));
        }
        if(name.contains("x2")){
            holder.robotImage.setImageDrawable(context.getDrawable(R.drawable.robot_x2));
        }
        holder.macText.setText(device.getDeviceMac());
        // The click listener is attached only when one exists at bind time. Rows bound before
        // setOnItemClickListener do not forward clicks until they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this row was bound. The lint warning
                    // about that is suppressed on the parameter.
                    itemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    @NonNull
    @NotNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    /**
     * A non-null, non-empty MAC is also copied into connectingMac. A null or empty value clears
     * only connectedMac and leaves connectingMac as it was.
     */
    public void setConnectedMac(String mac){
        this.connectedMac = mac;
        if(mac != null && !mac.isEmpty()){
            this.connectingMac = mac;
        }
    }

    public void setConnectingMac(String mac){
        this.connectingMac = mac;
    }
    public void setOnItemClickListener(OnDeviceClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }
    @Override
    public int getItemCount() {
        return devices.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder{
        public TextView macText;
        public TextView statusText;
        public TextView nameText;
        public ImageView robotImage;
        public ImageView bleStatusImage;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            macText = itemView.findViewById(R.id.robot_code);
            statusText = itemView.findViewById(R.id.status_text);
            nameText = itemView.findViewById(R.id.robot_name);
            robotImage = itemView.findViewById(R.id.robot_img);
            bleStatusImage = itemView.findViewById(R.id.ble_status_img);
        }
    }

    public interface OnDeviceClickListener{
        public abstract void onItemClick(View view , int position);
    }
}
