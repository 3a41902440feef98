/*
 * Gives a plain RecyclerView.ViewHolder that only wraps the given item view.
 */
package com.caldavio.watermelonclean.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
