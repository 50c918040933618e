/*
 * Keeps one process-wide current draft and runs every save, replace, undo and redo against it on a
 * single worker thread, so these operations finish one at a time in the order they were submitted.
 * Each task reads the draft when it runs, not when it is queued, so a later SetProjectDraft call
 * affects tasks still waiting. Mementos move between the video project and the draft under a lock
 * on whichever object is being read or changed.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoProject;

public class ProjectDraftHolder {
	private static ProjectDraft projectDraft;
	/**
	 * With one thread, a redo queued after an undo always sees the index the undo left behind.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(1);
	// 撤销操作会有些延迟，该接口向外提供一个保存该操作的接口
	public interface DraftOperateListener {
		public void draftOperateFinish();
	}
	public static ProjectDraft GetProjectDraft() {
		return projectDraft;
	}
	
	public static void ReplaceLatestMemento(final VideoProject videoProject) {
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				final ProjectDraft draft = projectDraft;
				if(draft != null&&videoProject != null){
					ProjectMemento memento;
					synchronized (videoProject) {
						memento = videoProject.createMemento();
					}
					if(memento != null){
						synchronized (draft) {
							draft.replaceLatestMemento(memento);
						}
					}
				}
			}
		});
	}
	/**
	 * Works like the one-argument form, but endRun then runs on the worker thread even when there
	 * was no draft, no project or no memento.
	 */
	public static void ReplaceLatestMemento(final VideoProject videoProject, final Runnable endRun) {
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				final ProjectDraft draft = projectDraft;
				if(draft != null&&videoProject != null){
					ProjectMemento memento;
					synchronized (videoProject) {
						memento = videoProject.createMemento();
					}
					if(memento != null){
						synchronized (draft) {
							draft.replaceLatestMemento(memento);
						}
					}
				}
				if (endRun!=null) {
					endRun.run();
				}
			}
		});
	}
	/**
	 * The early return happens on the caller's thread. The listener fires only if a later memento
	 * existed and was restored, so at the newest state it is never called.
	 */
	public static void ReUndoOperation(final VideoProject videoProject, final DraftOperateListener listener) {
		if(projectDraft == null){
			return;
		}
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				final ProjectDraft draft = projectDraft;
				if(draft != null && videoProject != null){
					ProjectMemento memento;
					synchronized (draft) {
						memento = draft.reUndoMemento();
					}
					if(memento != null){
						synchronized (videoProject) {
							videoProject.restoreFromMemento(memento);
						}
						if(listener != null){
							listener.draftOperateFinish();
						}
					}
				}
			}
		});
	}
	public static void SaveMementosToDraft(final VideoProject videoProject, final DraftOperateListener listener) {
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				final ProjectDraft draft = projectDraft;
				if(draft != null&&videoProject != null){
					// Both locks are held together here, so the project cannot change between
					// taking the snapshot and writing it.
					synchronized (videoProject) {
						ProjectMemento memento = videoProject.createMemento();
						if(memento != null){
							synchronized (draft) {
								draft.pushMemento(memento);
							}
						}
					}
				}
				if(listener != null){
					listener.draftOperateFinish();
				}
			}
		});
	}
	public static void SetProjectDraft(ProjectDraft projectDraft) {
		ProjectDraftHolder.projectDraft = projectDraft;
	}
	public static void UndoOperation(final VideoProject videoProject, final DraftOperateListener listener) {
		if(projectDraft == null){
			return;
		}
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				final ProjectDraft draft = projectDraft;
				if(draft != null && videoProject != null){
					ProjectMemento memento;
					synchronized (draft) {
						memento = draft.undoMemento();
					}
					if(memento != null){
						synchronized (videoProject) {
							videoProject.restoreFromMemento(memento);
						}
						if(listener != null){
							listener.draftOperateFinish();
						}
					}
				}
			}
		});
	}
}
