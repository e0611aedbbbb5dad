/*
 * Fragment with two text links: one opens PrizeActivity and the other opens ChallengeActivity.
 * Each goes through an explicit intent that carries an isPrize flag, true for prizes and false for
 * challenges.
 */
package com.zxy.bieke.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zxy.bieke.R;

public class ExchangeFragment extends Fragment
{
    private TextView prize;
    private TextView challenge;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null root means layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_exchange, null);
        prize = (TextView) view.findViewById(R.id.text_prize);
        challenge = (TextView) view.findViewById(R.id.text_challenge);
        setlistener();
        return view;
    }

    private void setlistener()
    {
        prize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getActivity() serves as both the intent context and the starter, so the fragment
                // has to be attached to an activity when the link is tapped.
                Intent intent = new Intent(getActivity(), PrizeActivity.class);
                intent.putExtra("isPrize",true);
                getActivity().startActivity(intent);
            }
        });

        challenge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), ChallengeActivity.class);
                intent.putExtra("isPrize",false);
                getActivity().startActivity(intent);
            }
        });
    }
}
