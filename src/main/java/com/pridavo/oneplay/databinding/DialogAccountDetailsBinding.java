/*
 * Gives typed access to the views of the account details dialog layout, so callers do not repeat
 * id lookups. Both inflate overloads end in bind, and bind can also be called on a view that is
 * already inflated. bind resolves each required child by id in a fixed order. It either returns a
 * binding that holds all twelve views or throws an exception naming the first id it could not
 * find. Every field is final, so a binding keeps the same view instances for as long as it lives.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class DialogAccountDetailsBinding implements ViewBinding {
  /**
   * The layout's root, reachable only through getRoot. bind casts whatever view it is given to
   * LinearLayout, so a layout whose root is another type fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAccountClose;

  @NonNull
  public final LinearLayout layoutAccountContent;

  @NonNull
  public final ProgressBar progressAccountLoading;

  @NonNull
  public final TextView tvAccountActiveConnections;

  @NonNull
  public final TextView tvAccountCreatedAt;

  @NonNull
  public final TextView tvAccountError;

  @NonNull
  public final TextView tvAccountExpirationDate;

  @NonNull
  public final TextView tvAccountMaxConnections;

  @NonNull
  public final TextView tvAccountOutputFormats;

  @NonNull
  public final TextView tvAccountStatus;

  @NonNull
  public final TextView tvAccountTimeRemaining;

  @NonNull
  public final TextView tvAccountUsername;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument was
   * found.
   */
  private DialogAccountDetailsBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccountClose,
      @NonNull LinearLayout layoutAccountContent, @NonNull ProgressBar progressAccountLoading,
      @NonNull TextView tvAccountActiveConnections, @NonNull TextView tvAccountCreatedAt,
      @NonNull TextView tvAccountError, @NonNull TextView tvAccountExpirationDate,
      @NonNull TextView tvAccountMaxConnections, @NonNull TextView tvAccountOutputFormats,
      @NonNull TextView tvAccountStatus, @NonNull TextView tvAccountTimeRemaining,
      @NonNull TextView tvAccountUsername) {
    this.rootView = rootView;
    this.btnAccountClose = btnAccountClose;
    this.layoutAccountContent = layoutAccountContent;
    this.progressAccountLoading = progressAccountLoading;
    this.tvAccountActiveConnections = tvAccountActiveConnections;
    this.tvAccountCreatedAt = tvAccountCreatedAt;
    this.tvAccountError = tvAccountError;
    this.tvAccountExpirationDate = tvAccountExpirationDate;
    this.tvAccountMaxConnections = tvAccountMaxConnections;
    this.tvAccountOutputFormats = tvAccountOutputFormats;
    this.tvAccountStatus = tvAccountStatus;
    this.tvAccountTimeRemaining = tvAccountTimeRemaining;
    this.tvAccountUsername = tvAccountUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAccountDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root receives no layout params from a container and is left detached, so
    // whoever uses it must add getRoot to a window or dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAccountDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always passed as false here because LayoutInflater would otherwise return the
    // parent instead of the new root, and bind needs the root itself. Passing parent still lets
    // the root take its layout params from it.
    View root = inflater.inflate(R.layout.dialog_account_details, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is then called on
    // it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAccountDetailsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the exception below. Because the lookups run in this order, when several views are
    // missing only the first one in the sequence is reported.
    missingId: {
      id = R.id.btn_account_close;
      Button btnAccountClose = ViewBindings.findChildViewById(rootView, id);
      if (btnAccountClose == null) {
        break missingId;
      }

      id = R.id.layout_account_content;
      LinearLayout layoutAccountContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccountContent == null) {
        break missingId;
      }

      id = R.id.progress_account_loading;
      ProgressBar progressAccountLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressAccountLoading == null) {
        break missingId;
      }

      id = R.id.tv_account_active_connections;
      TextView tvAccountActiveConnections = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountActiveConnections == null) {
        break missingId;
      }

      id = R.id.tv_account_created_at;
      TextView tvAccountCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_account_error;
      TextView tvAccountError = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountError == null) {
        break missingId;
      }

      id = R.id.tv_account_expiration_date;
      TextView tvAccountExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountExpirationDate == null) {
        break missingId;
      }

      id = R.id.tv_account_max_connections;
      TextView tvAccountMaxConnections = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountMaxConnections == null) {
        break missingId;
      }

      id = R.id.tv_account_output_formats;
      TextView tvAccountOutputFormats = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountOutputFormats == null) {
        break missingId;
      }

      id = R.id.tv_account_status;
      TextView tvAccountStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountStatus == null) {
        break missingId;
      }

      id = R.id.tv_account_time_remaining;
      TextView tvAccountTimeRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountTimeRemaining == null) {
        break missingId;
      }

      id = R.id.tv_account_username;
      TextView tvAccountUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountUsername == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view.
      return new DialogAccountDetailsBinding((LinearLayout) rootView, btnAccountClose,
          layoutAccountContent, progressAccountLoading, tvAccountActiveConnections,
          tvAccountCreatedAt, tvAccountError, tvAccountExpirationDate, tvAccountMaxConnections,
          tvAccountOutputFormats, tvAccountStatus, tvAccountTimeRemaining, tvAccountUsername);
    }
    // At this point id still holds the id whose lookup failed, and getResourceName converts it
    // into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported by throwing rather than by returning null, so callers never receive a
    // half-filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
