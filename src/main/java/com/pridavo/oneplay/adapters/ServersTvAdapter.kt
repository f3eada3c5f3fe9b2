/*
 * Shows CustomProvider entries as TV cards, each with edit and delete buttons, and hands connect,
 * edit and remove actions to the constructor callbacks. submitList replaces the whole list and
 * rebinds every card. Every bound card installs its own D-pad handling over three controls: the
 * card, edit and delete. Left and Right move among them, while Up and Down go to the same control
 * in the neighbouring card through moveRow and focusTarget, scrolling first when that card has no
 * bound view yet.
 */
package com.pridavo.oneplay.adapters

import android.graphics.Color
import android.net.Uri
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.databinding.ItemServerTvBinding
import kotlin.ranges.coerceIn

/** Bridges managed servers to the focus-friendly Android TV list. */
class ServersTvAdapter(
    private val connect: (CustomProvider) -> Unit,
    private val edit: (CustomProvider) -> Unit,
    private val remove: (CustomProvider) -> Unit
) : RecyclerView.Adapter<ServersTvAdapter.Holder>() {

    /**
     * Kept as a copy, so later changes to the caller's mutable list do not affect what is
     * displayed until submitList runs again.
     */
    private var servers: List<CustomProvider> = emptyList()

    fun submitList(value: List<CustomProvider>) {
        // List equality compares elements, so submitting an equal list skips the full rebind.
        if (servers == value) return
        servers = value.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = servers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemServerTvBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(servers[position])

    inner class Holder(private val binding: ItemServerTvBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(server: CustomProvider) {
            // A blank name falls back to the servers title string, which then also supplies the
            // one-letter initial.
            val name = server.name.ifBlank { binding.root.context.getString(R.string.servers_title) }
            binding.serverName.text = name
            binding.serverInitial.text = name.take(1).uppercase()
            // A scheme is added when missing so Uri can find a host. For example, nas:8096 parses
            // to host nas and port 8096 and shows as nas:8096, while a missing port (-1) shows the
            // host alone.
            val parsed = Uri.parse(if (server.domain.contains("://")) server.domain else "http://${server.domain}")
            binding.serverAddress.text = parsed.host?.plus(if (parsed.port >= 0) ":${parsed.port}" else "").orEmpty()
            // The address is only shown when no fixed server address is configured.
            binding.serverAddress.visibility =
                if ("https://api.server.example:8443".isEmpty()) View.VISIBLE else View.GONE
            binding.serverStatus.setText(if (server.isActive) R.string.servers_tv_current else R.string.servers_tv_connect)
            // The active server is shown as current in a different colour; every other server
            // offers connect.
            binding.serverStatus.setTextColor(Color.parseColor(if (server.isActive) "#8EE2C0" else "#A6B7C9"))
            // Screen readers hear the name and status together, for example "Home, " followed by
            // the status text.
            binding.root.contentDescription = "$name, ${binding.serverStatus.text}"
            binding.root.setOnClickListener { connect(server) }

            // Companion buttons are explicit coordinates: keyboard Up/Down moves one card,
            // while Left/Right walks card -> edit -> delete within the same card.
            binding.btnEditProvider.contentDescription =
                binding.root.context.getString(R.string.servers_edit_named, name)
            binding.btnDeleteProvider.contentDescription =
                binding.root.context.getString(R.string.servers_delete_named, name)
            binding.btnEditProvider.setOnClickListener { edit(server) }
            binding.btnDeleteProvider.setOnClickListener { remove(server) }
            val controls = listOf(binding.root, binding.btnEditProvider, binding.btnDeleteProvider)
            // Each listener captures its column index. All four D-pad keys are consumed on both
            // press and release, which blocks the default focus search, but focus moves only on
            // ACTION_DOWN, so one press moves one step.
            controls.forEachIndexed { index, _ ->
                controls[index].setOnKeyListener { _, keyCode, event ->
                    val horizontal = when (keyCode) { KeyEvent.KEYCODE_DPAD_RIGHT -> 1; KeyEvent.KEYCODE_DPAD_LEFT -> -1; else -> 0 }
                    val vertical = when (keyCode) { KeyEvent.KEYCODE_DPAD_DOWN -> 1; KeyEvent.KEYCODE_DPAD_UP -> -1; else -> 0 }
                    if (horizontal != 0 || vertical != 0) {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            // The column is clamped to 0..2, so Left on the card or Right on
                            // delete keeps focus where it is.
                            if (horizontal != 0) controls[(index + horizontal).coerceIn(0, 2)].requestFocus()
                            else moveRow(vertical, index)
                        }
                        true
                    } else false
                }
            }
        }

        private fun moveRow(direction: Int, column: Int) {
            // NO_POSITION means the holder is not tied to a current adapter position, so the key
            // is consumed without moving focus.
            val from = bindingAdapterPosition
            if (from == RecyclerView.NO_POSITION) return
            val list = itemView.parent as? RecyclerView ?: return
            val target = from + direction
            // Up from the first card leaves the list for the add-server button, if the root view
            // contains one.
            if (target < 0) {
                list.rootView.findViewById<View>(R.id.btn_add_server)?.requestFocus()
                return
            }
            // Down from the last card is consumed without moving.
            if (target >= itemCount) return
            if (!focusTarget(list, target, column)) {
                // Row focus can arrive before an off-screen row is bound. Scroll first, then
                // put focus on the same logical control after the list settles.
                list.scrollToPosition(target)
                list.post { focusTarget(list, target, column) }
            }
        }

        private fun focusTarget(list: RecyclerView, position: Int, column: Int): Boolean {
            val root = list.findViewHolderForAdapterPosition(position)?.itemView ?: return false
            // Column 0, and any other value, targets the card itself.
            return when (column) {
                1 -> root.findViewById<View>(R.id.btn_edit_provider)
                2 -> root.findViewById<View>(R.id.btn_delete_provider)
                else -> root
            }.requestFocus()
        }
    }
}
