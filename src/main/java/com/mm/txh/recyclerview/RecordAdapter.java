/*
 * Binds a list of Person objects into RecyclerView rows inflated from person_item.
 * onCreateViewHolder inflates a row and caches its image and two text views in a ViewHolder.
 * onBindViewHolder then fills those views from the Person at the given position. Only the image id
 * and the first two messages are shown; the title and third message are not bound.
 */
package com.mm.txh.recyclerview;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.txh.R;
import com.mm.txh.model.Person;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {

    /**
     * Held by reference and must be non-null, since getItemCount calls size on it.
     */
    List<Person> PersonList ;

    static class ViewHolder extends RecyclerView.ViewHolder {


        ImageView PersonImage;

        TextView PersonMessage1;

        TextView PersonMessage2;

        public ViewHolder(View view){
            super(view);

            PersonImage = (ImageView) view.findViewById(R.id.person_image);
            PersonMessage1 = (TextView) view.findViewById(R.id.person_message1);
            PersonMessage2 = (TextView) view.findViewById(R.id.person_message2);

        }
    }

    public RecordAdapter(List<Person> personList) {
        PersonList = personList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i("test", "onCreateViewHolder");
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.i("test", "onBindViewHolder");
        Person person = PersonList.get(position);
        holder.PersonImage.setImageResource(person.getPersonImageId());
        holder.PersonMessage1.setText(person.getPersonMessage1());
        holder.PersonMessage2.setText(person.getPersonMessage2());
    }

    @Override
    public int getItemCount() {
        return PersonList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
