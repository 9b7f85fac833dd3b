package com.cy.kindergarten.myres.register;

import android.app.Fragment;

public class SuccessFragment extends Fragment {
}
