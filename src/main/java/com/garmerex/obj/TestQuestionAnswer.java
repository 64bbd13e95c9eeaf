/*
 * Holds questions and answers as parallel arrays, where answers[i] belongs to questions[i].
 */
package com.garmerex.obj;

public class TestQuestionAnswer{
	
	public Question[] questions;
	public Answer[] answers;
	
	/**
	 * Counts questions only, so the answers array is expected to match it in length.
	 */
	public int size(){
		return questions.length;
	}
	
	public static class Question{
		public Object question;
	}
	
	public static class Answer{
		/**
		 * Zero-based position of the right entry within possibleAnswers.
		 */
		public int correctAnswerIndex;
		public Object[] possibleAnswers;
	
		public Answer(){}
		
		public Answer(int correctAnswerIndex, Object[] possibleAnswers){
			this.correctAnswerIndex = correctAnswerIndex;
			this.possibleAnswers = possibleAnswers;
		}
	}
	
}
